package ElnoBex;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A SqlBuilder writing the Spark SQL of the Hive/Spark Thrift server.
 */
public class HiveSqlBuilder extends SqlBuilder
{
	public static final SqlDialect DIALECT = new DatabricksDialect();

	public HiveSqlBuilder(Object session)
	{
		super(session, DIALECT);
	}

	/**
	 * A fetch listener for the rows of the statement written: a value of a select item that
	 * declares its type (an aggregate rebuilt by the aggregate rewrite keeps the type it had) is
	 * given in that type, so a count declared INTEGER reads as an Integer although the server
	 * sends a BIGINT. Items of unknown type (Types.OTHER) and nulls pass as read.
	 */
	public FetchListener getCallback()
	{
		final ExpressionList columns = getColumns();
		return new FetchListener()
		{
			@Override
			public Object[] onRow(Object[] row) throws Exception
			{
				for(int i = 0; columns != null && i < columns.size() && i < row.length; i++)
				{
					Object item = columns.get(i);
					if(row[i] != null && item instanceof SelectColumn)
						row[i] = toType(row[i], ((SelectColumn)item).getDataType());
				}
				return row;
			}
		};
	}

	private static Object toType(Object value, int sqlType)
	{
		if(!(value instanceof Number))
			return sqlType == Types.VARCHAR || sqlType == Types.CHAR ? value.toString() : value;
		Number n = (Number)value;
		switch(sqlType)
		{
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return n.intValue();
		case Types.BIGINT:
			return n.longValue();
		case Types.REAL:
			return n.floatValue();
		case Types.FLOAT:
		case Types.DOUBLE:
			return n.doubleValue();
		case Types.DECIMAL:
		case Types.NUMERIC:
			return new BigDecimal(n.toString());
		case Types.VARCHAR:
		case Types.CHAR:
			return n.toString();
		default:
			return value;
		}
	}
}
