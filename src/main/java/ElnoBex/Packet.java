package ElnoBex;

import java.util.List;

/**
 * One decoded record batch: its header and its rows, one value per column.
 */
class Packet {
	private final Header header;
	private final List<Object[]> rows;

	Packet(Header header, List<Object[]> rows) {
		this.header = header;
		this.rows = rows;
	}

	Header getHeader() {
		return header;
	}

	List<Object[]> getRows() {
		return rows;
	}
}
