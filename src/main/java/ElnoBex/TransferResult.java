package ElnoBex;

/**
 * Body of a response.
 */
public class TransferResult {

	byte[] body = ByteConstants.EMPTY;

	public TransferResult() {
	}
}
