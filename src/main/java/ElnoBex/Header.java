package ElnoBex;

import org.apache.arrow.vector.types.pojo.Schema;

/**
 * The schema message of a packet stream: the columns that the record batches after it carry.
 */
class Header {
	private final Schema schema;

	Header(Schema schema) {
		this.schema = schema;
	}

	Schema getSchema() {
		return schema;
	}
}
