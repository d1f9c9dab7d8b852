package ElnoBex;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Salsa20 stream cipher with 8, 12 or 20 rounds (Bouncy Castle's Salsa20Engine). The cipher key
 * is the key given, or its first 32 bytes when longer (the configuration's 512-bit keys); the
 * cipher nonce is the first 8 bytes of the IV; nonce is the 64-byte block to start at. The
 * keystream is made lanes blocks at a time. XOR with the keystream both encrypts and decrypts,
 * and no padding is needed.
 */
public class StreamEncryptor extends CipherStream {

	private static final int BLOCK = 64;

	private final Salsa20Engine engine;
	private final byte[] keyStream;
	private int used;

	public StreamEncryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode, long nonce, int rounds, int lanes)
			throws CryptoException {
		if (key == null || key.length < 16 || iv == null || iv.length < 8) {
			throw new CryptoException("Salsa20 needs a key of at least 16 bytes and an IV of at least 8 bytes.");
		}
		byte[] cipherKey = key.length >= 32 ? Arrays.copyOf(key, 32) : Arrays.copyOf(key, 16);
		engine = new Salsa20Engine(rounds);
		engine.init(true, new ParametersWithIV(new KeyParameter(cipherKey), Arrays.copyOf(iv, 8)));
		engine.seekTo(nonce * BLOCK);
		keyStream = new byte[BLOCK * Math.max(1, lanes)];
		used = keyStream.length;
	}

	@Override
	public byte[] transformBlock(byte[] input, int offset, int length) throws CryptoException {
		byte[] out = new byte[length];
		for (int i = 0; i < length; i++) {
			if (used == keyStream.length) {
				Arrays.fill(keyStream, (byte) 0);
				engine.processBytes(keyStream, 0, keyStream.length, keyStream, 0);
				used = 0;
			}
			out[i] = (byte) (input[offset + i] ^ keyStream[used++]);
		}
		return out;
	}

	@Override
	public byte[] transformFinalBlock(byte[] input, int offset, int length) throws CryptoException {
		return transformBlock(input, offset, length);
	}
}
