package ElnoBex;

/**
 * Inner join of two sources in records that hold each source's fields as an object under the
 * source's name: the row is the fields of both; a record missing either is dropped.
 */
public class JoinFilter extends RowFilter {
	private String left;
	private String right;

	public JoinFilter(String left, String right) {
		this.left = left;
		this.right = right;
	}

	public JsonObject apply(JsonObject record) throws Exception {
		Object a = record.get(left);
		Object b = record.get(right);
		if (!(a instanceof JsonObject) || !(b instanceof JsonObject))
			return null;
		JsonObject row = new JsonObject();
		row.putAll((JsonObject) a);
		row.putAll((JsonObject) b);
		return row;
	}
}
