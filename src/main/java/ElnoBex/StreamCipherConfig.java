package ElnoBex;

/**
 * <p>
 * A class used to configure a stream cipher and create its encryptors and
 * decryptors.
 * </p>
 * 
 */
public

class StreamCipherConfig extends CipherConfig {
	// Defining important members --

	/**
	 * The cipher nonce. It is initialized to zero and passed to the ciphers.
	 */
	protected long nonce =
			0L;

	/**
	 * The rounds of stream cipher.
	 */
	private int rounds =
			0;

	/**
	 * The lane count.
	 */
	private int lanes =
			1;

	/**
	 * Sets up the config. The number of rounds is set to 20. The nonce is
	 * zero.
	 */
	public StreamCipherConfig() {
		// Initialize members of parent class --

		ivSizes =

				new SizeRange[] {
						new SizeRange(128, 256, 128) };

		// Only 512-bit keys are allowed. IVs may be 128 or 256 bits.
		keySizes =

				new SizeRange[] {
						new SizeRange(512, 512, 0) };

		blockSize =

				512;

		keySize =

				512;

		// With these defaults generateIv makes 256 / 8 = 32 bytes, and generateKey makes 512 / 8 =
		// 64 bytes.
		ivSize =

				256;

		rounds =

				20;

		paddingMode =

				1;

	}

	/**
	 * Sets the rounds.
	 * 
	 * @param rnds
	 *            The number of rounds. It must be either 8, 12, or 20.
	 */
	public void setRounds(int rnds)
			throws CryptoException {
		// Any other value is rejected and the current rounds are kept.
		if (rnds != 8 && rnds != 12 && rnds != 20)
			throw new CryptoException("The number of rounds must be 8, 12, or " +
					"20.");

		rounds =

				rnds;

	}

	/**
	 * Sets the lane count.
	 * 
	 * @param l
	 *            The lane count.
	 */
	public void setLanes(int l) {
		// The lane count is not checked here and is passed to the ciphers unchanged.
		lanes =
				l;

	}

	/**
	 * Sets the key material.
	 */
	@Override
	public void setKey(byte[] m) {
		// The key is cloned, so later changes to the caller's array do not affect this config.
		key =

				(byte[]) m
						.clone();

	}

	/**
	 * Sets a random initialization vector of the configured IV size.
	 */
	@Override
	public void generateIv()
			throws CryptoException {
		setIv(

				RandomSource
						.nextBytes(ivSize
								/
								8));

	}

	/**
	 * Sets a random key of the configured key size.
	 */
	@Override
	public void generateKey()
			throws CryptoException {
		setKey((

				RandomSource
						.nextBytes(keySize
								/
								8)));

	}

	/**
	 * Constructs and returns a stream cipher for the given key and
	 * initialization vector.
	 * 
	 * @param key
	 *            The key that will be used by the new cipher.
	 * @param iv
	 *            The initialization vector that will be used by the stream
	 *            cipher.
	 * @return A cipher initialized with the key and initialization vector.
	 * @exception CryptoException
	 *                Exception thrown on failure.
	 */
	@Override
	public CipherStream createEncryptor(byte[] key,
			byte[] iv)
			throws CryptoException {
		// The nonce is passed as is. This class never changes it from zero.
		return (new StreamEncryptor(
				key, iv, cipherMode, paddingMode,

				nonce,

				rounds, lanes));

	}

	/**
	 * Constructs and returns a stream cipher for the given key and
	 * initialization vector.
	 * 
	 * @param key
	 *            The key that will be used by the new cipher.
	 * @param iv
	 *            The initialization vector that will be used by the stream
	 *            cipher.
	 * @return A cipher initialized with the key and initialization vector.
	 * @exception CryptoException
	 *                Exception thrown on failure.
	 */
	@Override
	public CipherStream createDecryptor(byte[] key,
			byte[] iv)
			throws CryptoException {
		return (new StreamDecryptor(
				key, iv, cipherMode, paddingMode,

				nonce,

				rounds, lanes));

	}
}
