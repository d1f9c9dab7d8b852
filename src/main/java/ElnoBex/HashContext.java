package ElnoBex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One running SHA-256 digest (java.security.MessageDigest).
 */
class HashContext {

	private final MessageDigest digest;

	HashContext() {
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	void update(byte[] data, int offset, int length) {
		digest.update(data, offset, length);
	}

	/** Returns the hash of everything added and starts over. */
	byte[] digest() {
		return digest.digest();
	}
}
