package ElnoBex;

import java.io.ByteArrayOutputStream;

/**
 * Runs a block cipher over data in a chaining mode with padding. mode: 1 ECB encrypt, 2 CBC
 * encrypt, 3 ECB decrypt, 4 CBC decrypt. paddingMode: CipherConfig.PADDING_NONE or
 * PADDING_PKCS7. The subclass transforms the block in buffer in place in processBlock().
 */
abstract class BlockCipherMode extends CipherStream {

	protected int mode;
	protected byte[] buffer;
	/** The cipher can produce a keystream (its forward rounds serve stream modes). */
	protected boolean keyStream = false;
	/** The cipher can run over a counter block. */
	protected boolean counter = false;

	protected final int blockSize;
	protected final int feedbackSize;
	protected final int paddingMode;
	protected final int options;
	private final byte[] chain;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	/**
	 * @param iv initial chaining value (CBC), blockSize bytes
	 * @param blockSize block size in bytes
	 * @param feedbackSize bytes fed back per step; ECB and CBC feed back whole blocks
	 * @param mode see the class comment
	 * @param paddingMode see the class comment
	 * @param options cipher-specific options, kept for the subclass
	 */
	protected BlockCipherMode(byte[] iv, int blockSize, int feedbackSize, int mode, int paddingMode, int options) {
		this.blockSize = blockSize;
		this.feedbackSize = feedbackSize;
		this.mode = mode;
		this.paddingMode = paddingMode;
		this.options = options;
		this.buffer = new byte[blockSize];
		this.chain = new byte[blockSize];
		if (iv != null) {
			System.arraycopy(iv, 0, chain, 0, Math.min(iv.length, blockSize));
		}
	}

	/** Transforms the block in buffer in place. */
	protected abstract void processBlock() throws Exception;

	private boolean decrypting() {
		return mode == 3 || mode == 4;
	}

	private boolean chained() {
		return mode == 2 || mode == 4;
	}

	@Override
	public byte[] transformBlock(byte[] input, int offset, int length) throws CryptoException {
		pending.write(input, offset, length);
		byte[] data = pending.toByteArray();
		int ready = data.length - data.length % blockSize;
		// A decryptor keeps the last full block back: it may hold padding.
		if (decrypting() && paddingMode == CipherConfig.PADDING_PKCS7 && ready == data.length && ready > 0) {
			ready -= blockSize;
		}
		pending.reset();
		pending.write(data, ready, data.length - ready);
		return run(data, ready);
	}

	@Override
	public byte[] transformFinalBlock(byte[] input, int offset, int length) throws CryptoException {
		pending.write(input, offset, length);
		byte[] data = pending.toByteArray();
		pending.reset();
		if (!decrypting() && paddingMode == CipherConfig.PADDING_PKCS7) {
			int pad = blockSize - data.length % blockSize;
			byte[] padded = new byte[data.length + pad];
			System.arraycopy(data, 0, padded, 0, data.length);
			for (int i = data.length; i < padded.length; i++) {
				padded[i] = (byte) pad;
			}
			data = padded;
		}
		if (data.length % blockSize != 0) {
			throw new CryptoException("Data length " + data.length + " is not a multiple of the block size.");
		}
		byte[] out = run(data, data.length);
		if (decrypting() && paddingMode == CipherConfig.PADDING_PKCS7) {
			int pad = out.length == 0 ? 0 : out[out.length - 1] & 0xFF;
			if (pad < 1 || pad > blockSize) {
				throw new CryptoException("Invalid padding.");
			}
			byte[] unpadded = new byte[out.length - pad];
			System.arraycopy(out, 0, unpadded, 0, unpadded.length);
			out = unpadded;
		}
		return out;
	}

	private byte[] run(byte[] data, int length) throws CryptoException {
		byte[] out = new byte[length];
		byte[] saved = new byte[blockSize];
		for (int pos = 0; pos < length; pos += blockSize) {
			System.arraycopy(data, pos, buffer, 0, blockSize);
			if (chained()) {
				if (decrypting()) {
					System.arraycopy(buffer, 0, saved, 0, blockSize);
				} else {
					for (int i = 0; i < blockSize; i++) {
						buffer[i] ^= chain[i];
					}
				}
			}
			try {
				processBlock();
			} catch (Exception e) {
				throw new CryptoException(e.getMessage());
			}
			if (chained()) {
				if (decrypting()) {
					for (int i = 0; i < blockSize; i++) {
						buffer[i] ^= chain[i];
					}
					System.arraycopy(saved, 0, chain, 0, blockSize);
				} else {
					System.arraycopy(buffer, 0, chain, 0, blockSize);
				}
			}
			System.arraycopy(buffer, 0, out, pos, blockSize);
		}
		return out;
	}
}
