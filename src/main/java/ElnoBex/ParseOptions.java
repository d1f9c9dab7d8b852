package ElnoBex;

/**
 * Options of {@link StatementRequest#parseWithOptions}: the dialect whose hooks the parser
 * calls. Null options, or a null dialect, mean the Databricks dialect.
 */
public class ParseOptions
{
	private final SqlDialect dialect;

	public ParseOptions(SqlDialect dialect)
	{
		this.dialect = dialect;
	}

	public SqlDialect getDialect()
	{
		return dialect;
	}
}
