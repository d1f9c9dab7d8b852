package ElnoBex;

/**
 * Base of the parsed statement nodes. Hints mark how the statement was read, e.g. "ParseFailed"
 * when the dialect kept an empty node for text it could not parse.
 */
public abstract class SqlStatement
{
	protected final SqlDialect dialect;
	protected TableName table;
	private final ExpressionList<String> hints = new ExpressionList<>();

	protected SqlStatement(SqlDialect dialect)
	{
		this.dialect = dialect;
	}

	public ExpressionList<String> getHints()
	{
		return hints;
	}

	/** The table the statement reads or changes, or null. */
	public TableName getTable()
	{
		return table;
	}

	/** The table as quoted, qualified SQL text. */
	public String getQualifiedName()
	{
		return table == null ? null : TableNameFormatter.create().format(table);
	}

	SqlDialect getDialect()
	{
		return dialect;
	}

	/** Consumes an optional ";" and requires the end of the text after the statement. */
	static void expectEnd(SqlTokenizer parser) throws Exception
	{
		if(parser.peek().is(";"))
			parser.next();
		if(!parser.isEnd())
			throw new FeedException("SqlParser", "Unexpected text after the statement: " + parser.peek());
	}
}
