package ElnoBex;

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
}
