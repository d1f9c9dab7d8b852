package ElnoBex;

/**
 * A parenthesized query inside an expression, e.g. "x IN (SELECT ...)" or "EXISTS (SELECT ...)".
 */
public class SubQuery extends SelectColumn
{
	private final QueryStatement statement;
	private final String sql;

	public SubQuery(QueryStatement statement, String sql)
	{
		this.statement = statement;
		this.sql = sql;
	}

	public QueryStatement getStatement()
	{
		return statement;
	}

	/** The query's SQL text as written. */
	public String getSql()
	{
		return sql;
	}
}
