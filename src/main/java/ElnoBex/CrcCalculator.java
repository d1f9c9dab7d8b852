package ElnoBex;

import java.util.zip.CRC32;

/**
 * CRC-32 of the bytes passed in (java.util.zip.CRC32); getValue() gives the checksum.
 */
class CrcCalculator extends CRC32 {

	void updateByte(int value) {
		update(value);
	}
}
