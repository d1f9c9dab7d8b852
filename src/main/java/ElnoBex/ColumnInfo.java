package ElnoBex;

import java.util.Hashtable;

/**
 * Describes one column of a table or result.
 */
public class ColumnInfo {
	private String name;
	private int dataType;
	private boolean key;

	/**
	 * @param ordinal position; catalog, schema, table, table alias; name, column name;
	 *            dataType (java.sql.Types); length, precision, scale; autoIncrement, generated,
	 *            hidden, nullable, readOnly, key, flag; remarks, foreign key reference, properties.
	 */
	public ColumnInfo(int ordinal, String catalog, String schema, String table, String tableAlias,
			String name, String columnName, int dataType, int length, int precision, int scale,
			boolean autoIncrement, boolean generated, boolean hidden, boolean nullable,
			boolean readOnly, boolean key, boolean flag, String remarks, Object foreignKey,
			Hashtable properties) {
		this.name = name;
		this.dataType = dataType;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public boolean isKey() {
		return key;
	}
}
