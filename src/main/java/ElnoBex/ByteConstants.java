package ElnoBex;

/**
 * Shared byte constants.
 */
final class ByteConstants {

	static final byte[] EMPTY = new byte[0];

	private ByteConstants() {
	}
}
