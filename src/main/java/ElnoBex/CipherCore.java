package ElnoBex;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * CAST-128 (RFC 2144) rounds on 8-byte blocks, with the key schedule and the round functions
 * F1, F2, F3 of Bouncy Castle's CAST5Engine.
 */
final class CipherCore extends CAST5Engine {

	private static final CipherCore FUNCTIONS = new CipherCore();

	private CipherCore() {
	}

	/**
	 * Fills the 16 masking subkeys km and the 16 rotation subkeys kr from the key (5 to 16 bytes)
	 * and returns the number of rounds: 12 for keys of 80 bits or less, else 16.
	 */
	static int expandKey(byte[] key, int[] km, byte[] kr) {
		CipherCore schedule = new CipherCore();
		schedule.setKey(key);
		for (int i = 0; i < 16; i++) {
			km[i] = schedule._Km[i + 1];
			kr[i] = (byte) (schedule._Kr[i + 1] & 0x1f);
		}
		return key.length <= 10 ? RED_ROUNDS : MAX_ROUNDS;
	}

	/** Encrypts the 8-byte block in place. */
	static void applyRounds(byte[] block, int[] km, byte[] kr, int rounds) {
		int l = FUNCTIONS.BytesTo32bits(block, 0);
		int r = FUNCTIONS.BytesTo32bits(block, 4);
		for (int i = 1; i <= rounds; i++) {
			int t = l;
			l = r;
			r = t ^ round(i, r, km[i - 1], kr[i - 1]);
		}
		FUNCTIONS.Bits32ToBytes(r, block, 0);
		FUNCTIONS.Bits32ToBytes(l, block, 4);
	}

	/** Decrypts the 8-byte block in place. */
	static void applyRoundsInverse(byte[] block, int[] km, byte[] kr, int rounds) {
		int l = FUNCTIONS.BytesTo32bits(block, 0);
		int r = FUNCTIONS.BytesTo32bits(block, 4);
		for (int i = rounds; i >= 1; i--) {
			int t = l;
			l = r;
			r = t ^ round(i, r, km[i - 1], kr[i - 1]);
		}
		FUNCTIONS.Bits32ToBytes(r, block, 0);
		FUNCTIONS.Bits32ToBytes(l, block, 4);
	}

	/** Round i (1-based) uses F1, F2, F3 in turn. */
	private static int round(int i, int d, int km, byte kr) {
		switch ((i - 1) % 3) {
			case 0:
				return FUNCTIONS.F1(d, km, kr);
			case 1:
				return FUNCTIONS.F2(d, km, kr);
			default:
				return FUNCTIONS.F3(d, km, kr);
		}
	}
}
