package ElnoBex;

/**
 * Decrypting side of StreamEncryptor: the same keystream XORed over the ciphertext.
 */
public class StreamDecryptor extends StreamEncryptor {

	public StreamDecryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode, long nonce, int rounds, int lanes)
			throws CryptoException {
		super(key, iv, cipherMode, paddingMode, nonce, rounds, lanes);
	}
}
