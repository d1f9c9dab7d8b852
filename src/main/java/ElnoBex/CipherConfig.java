package ElnoBex;

/**
 * Settings of a symmetric cipher (legal sizes in bits, key, IV, padding and cipher mode) and the
 * factory of its encryptors and decryptors.
 */
public abstract class CipherConfig {

	/** Padding: none. */
	public static final int PADDING_NONE = 1;
	/** Padding: PKCS #7. */
	public static final int PADDING_PKCS7 = 2;

	protected SizeRange[] ivSizes = new SizeRange[0];
	protected SizeRange[] keySizes = new SizeRange[0];
	protected int blockSize;
	protected int keySize;
	protected int ivSize;
	protected int paddingMode = PADDING_PKCS7;
	protected int cipherMode;
	protected byte[] key;
	protected byte[] iv;

	public abstract void setKey(byte[] key);

	/** Sets the IV; its size in bits must be one of ivSizes. */
	public void setIv(byte[] value) throws CryptoException {
		int bits = value.length * 8;
		for (SizeRange range : ivSizes) {
			if (range.contains(bits)) {
				iv = value.clone();
				return;
			}
		}
		throw new CryptoException("Invalid IV size: " + bits + " bits.");
	}

	public abstract void generateIv() throws CryptoException;

	public abstract void generateKey() throws CryptoException;

	public abstract CipherStream createEncryptor(byte[] key, byte[] iv) throws CryptoException;

	public abstract CipherStream createDecryptor(byte[] key, byte[] iv) throws CryptoException;
}
