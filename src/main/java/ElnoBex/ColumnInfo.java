package ElnoBex;

import java.util.Hashtable;

/**
 * Describes one column of a table or result.
 */
public class ColumnInfo {
	private int ordinal;
	private String catalog;
	private String schema;
	private String table;
	private String tableAlias;
	private String name;
	private String columnName;
	private int dataType;
	private int length;
	private int precision;
	private int scale;
	private boolean autoIncrement;
	private boolean generated;
	private boolean hidden;
	private boolean nullable;
	private boolean readOnly;
	private boolean key;
	private boolean flag;
	private String remarks;
	private Object foreignKey;
	private Hashtable properties;
	private String defaultValue;
	private String typeName;
	private Integer displaySize;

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
		this.ordinal = ordinal;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.tableAlias = tableAlias;
		this.name = name;
		this.columnName = columnName;
		this.dataType = dataType;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
		this.autoIncrement = autoIncrement;
		this.generated = generated;
		this.hidden = hidden;
		this.nullable = nullable;
		this.readOnly = readOnly;
		this.key = key;
		this.flag = flag;
		this.remarks = remarks;
		this.foreignKey = foreignKey;
		this.properties = properties;
	}

	/**
	 * A table column whose table has no alias and whose name is its column name.
	 */
	public ColumnInfo(int ordinal, String catalog, String schema, String table, String name,
			int dataType, int length, int precision, int scale, boolean autoIncrement,
			boolean generated, boolean hidden, boolean nullable, boolean readOnly, boolean key,
			boolean flag, String remarks, Object foreignKey, Hashtable properties) {
		this(ordinal, catalog, schema, table, table, name, name, dataType, length, precision, scale,
				autoIncrement, generated, hidden, nullable, readOnly, key, flag, remarks, foreignKey,
				properties);
	}

	/**
	 * A copy of col with every listed value replaced; its foreign key reference and properties
	 * are kept.
	 */
	public static ColumnInfo copyOf(ColumnInfo col, int ordinal, String catalog, String schema,
			String table, String tableAlias, String name, String alias, int dataType, int columnSize,
			int displaySize, int precision, int scale, boolean autoIncrement, boolean readOnly,
			boolean nullable, boolean hidden, boolean generated, boolean key, String remarks,
			String defaultValue, String typeName) {
		ColumnInfo c = new ColumnInfo(ordinal, catalog, schema, table, tableAlias, name, alias,
				dataType, columnSize, precision, scale, autoIncrement, generated, hidden, nullable,
				readOnly, key, col.flag, remarks, col.foreignKey, col.properties);
		c.defaultValue = defaultValue;
		c.typeName = typeName;
		c.displaySize = displaySize;
		return c;
	}

	public String getName() {
		return name;
	}

	public boolean isKey() {
		return key;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	/** The name the column is shown under. */
	public String getAlias() {
		return columnName;
	}

	public int getDataType() {
		return dataType;
	}

	public int getColumnSize() {
		return length;
	}

	public int getDisplaySize() {
		return displaySize != null ? displaySize : length;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isGenerated() {
		return generated;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * The server's type name when known (the displayDataType property), else the JDBC name of
	 * the data type.
	 */
	public String getTypeName() {
		if (typeName != null)
			return typeName;
		if (properties != null && properties.get("displayDataType") != null)
			return String.valueOf(properties.get("displayDataType"));
		try {
			return java.sql.JDBCType.valueOf(dataType).getName();
		} catch (IllegalArgumentException ex) {
			return "OTHER";
		}
	}
}
