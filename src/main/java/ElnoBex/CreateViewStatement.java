package ElnoBex;

/**
 * CREATE [OR REPLACE] [GLOBAL] [TEMPORARY] VIEW [IF NOT EXISTS] v ... The view's text is kept as
 * written and sent unchanged.
 */
public class CreateViewStatement extends SqlStatement
{
	private final String sql;

	/** Reads the statement from the view name on ("CREATE ... VIEW" is already consumed). */
	public CreateViewStatement(SqlTokenizer parser, SqlDialect dialect, boolean replace, boolean temporary, boolean global) throws Exception
	{
		super(dialect);
		String rest = parser.textFrom(parser.peek());
		if(rest.endsWith(";"))
			rest = rest.substring(0, rest.length() - 1).trim();
		if(DialectParsing.skip(parser, "IF"))
		{
			parser.expect("NOT");
			parser.expect("EXISTS");
		}
		table = DialectParsing.readTableName(parser, dialect);
		if(parser.isEnd())
			throw new FeedException("SqlParser", "CREATE VIEW needs a query.");
		while(!parser.isEnd())
			parser.next();
		sql = "CREATE " + (replace ? "OR REPLACE " : "") + (global ? "GLOBAL " : "") + (temporary ? "TEMPORARY " : "") + "VIEW " + rest;
	}

	/** The statement's SQL. */
	public String getSql()
	{
		return sql;
	}
}
