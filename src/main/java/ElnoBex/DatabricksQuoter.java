package ElnoBex;

/**
 * Spark SQL / Databricks quoting: `name`, a backquote inside doubled.
 */
public class DatabricksQuoter implements IdentifierQuoter
{
	public static final DatabricksQuoter INSTANCE = new DatabricksQuoter();

	@Override
	public String quote(String name)
	{
		return "`" + name.replace("`", "``") + "`";
	}
}
