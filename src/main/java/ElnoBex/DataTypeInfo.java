package ElnoBex;

/**
 * The type of an operator's values: a kind and, where there is one, the column it comes from.
 */
public class DataTypeInfo {
	private DataKind kind;
	private ColumnInfo column;

	public DataTypeInfo(DataKind kind, ColumnInfo column) {
		this.kind = kind;
		this.column = column;
	}
}
