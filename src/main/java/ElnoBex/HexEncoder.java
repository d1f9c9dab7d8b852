package ElnoBex;

import java.util.HexFormat;

/**
 * Lower-case hex text of bytes.
 */
final class HexEncoder {

	private HexEncoder() {
	}

	static String encode(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}
}
