package ElnoBex;

/**
 * MERGE INTO target [[AS] alias] USING source [[AS] alias] ON condition WHEN ... The WHEN
 * clauses are kept as written.
 */
public class MergeStatement extends SqlStatement
{
	private TableName source;
	private Condition condition;
	private String whenClauses;

	/** A MERGE to be filled with setTarget/setSource/setCondition. */
	public MergeStatement(SqlDialect dialect)
	{
		super(dialect);
	}

	public MergeStatement(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		super(dialect);
		parser.expect("MERGE");
		parser.expect("INTO");
		table = DialectParsing.readTableReference(parser, dialect);
		parser.expect("USING");
		source = DialectParsing.readTableReference(parser, dialect);
		parser.expect("ON");
		condition = DialectParsing.readCondition(parser, dialect);
		if(!parser.peek().is("WHEN"))
			throw new FeedException("SqlParser", "MERGE needs a WHEN clause.");
		whenClauses = parser.textFrom(parser.peek());
		if(whenClauses.endsWith(";"))
			whenClauses = whenClauses.substring(0, whenClauses.length() - 1).trim();
		while(!parser.isEnd())
			parser.next();
	}

	public void setTarget(TableName target)
	{
		this.table = target;
	}

	public TableName getSource()
	{
		return source;
	}

	public void setSource(TableName source)
	{
		this.source = source;
	}

	public Condition getCondition()
	{
		return condition;
	}

	public void setCondition(Condition condition)
	{
		this.condition = condition;
	}

	/** The WHEN clauses as written, or null. */
	public String getWhenClauses()
	{
		return whenClauses;
	}
}
