package ElnoBex;

import java.security.SecureRandom;

/**
 * Random bytes for keys and IVs.
 */
final class RandomSource {

	private static final SecureRandom RANDOM = new SecureRandom();

	private RandomSource() {
	}

	static byte[] nextBytes(int count) {
		// A count of 0 gives an empty array.
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}
}
