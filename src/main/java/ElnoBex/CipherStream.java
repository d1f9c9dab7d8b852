package ElnoBex;

/**
 * A configured encryptor or decryptor. Data goes through transformBlock in pieces; the last piece
 * goes through transformFinalBlock, which also handles padding.
 */
public abstract class CipherStream {

	/** Transforms the data, returning the output that is ready (possibly empty). */
	public abstract byte[] transformBlock(byte[] input, int offset, int length) throws CryptoException;

	/** Transforms the last data and returns the rest of the output. */
	public abstract byte[] transformFinalBlock(byte[] input, int offset, int length) throws CryptoException;
}
