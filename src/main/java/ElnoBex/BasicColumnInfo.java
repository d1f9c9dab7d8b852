package ElnoBex;

import java.util.Hashtable;

/**
 * A column described by value, as computed columns give it. Its leading int comes before the
 * length, precision and scale of ColumnInfo and is not kept.
 */
public class BasicColumnInfo extends ColumnInfo {
	public BasicColumnInfo(int ordinal, String catalog, String schema, String table,
			String tableAlias, String name, String columnName, int dataType, int extra, int length,
			int precision, int scale, boolean autoIncrement, boolean generated, boolean hidden,
			boolean nullable, boolean readOnly, boolean key, boolean flag, String remarks,
			Object foreignKey, Hashtable properties) {
		super(ordinal, catalog, schema, table, tableAlias, name, columnName, dataType, length,
				precision, scale, autoIncrement, generated, hidden, nullable, readOnly, key, flag,
				remarks, foreignKey, properties);
	}
}
