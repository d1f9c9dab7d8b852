package ElnoBex;

/**
 * DELETE FROM t [[AS] alias] [WHERE condition]
 */
public class DeleteStatement extends SqlStatement
{
	private Condition where;

	/** An empty DELETE, e.g. to write just "DELETE FROM t" through a SqlBuilder. */
	public DeleteStatement(SqlDialect dialect)
	{
		super(dialect);
	}

	public DeleteStatement(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		super(dialect);
		parser.expect("DELETE");
		parser.expect("FROM");
		table = DialectParsing.readTableReference(parser, dialect);
		if(DialectParsing.skip(parser, "WHERE"))
			where = DialectParsing.readCondition(parser, dialect);
	}

	public Condition getWhere()
	{
		return where;
	}
}
