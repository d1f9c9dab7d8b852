package ElnoBex;

/**
 * A value with its java.sql.Types type and the context of the source it was computed for.
 */
public class TypedValue implements SqlValue {
	private Object value;
	private int sqlType;
	private Object context;

	public TypedValue(Object value, int sqlType, Object context) {
		this.value = value;
		this.sqlType = sqlType;
		this.context = context;
	}

	public Object getValue() {
		return value;
	}
}
