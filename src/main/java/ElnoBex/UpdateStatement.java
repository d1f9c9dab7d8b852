package ElnoBex;

/**
 * UPDATE t [[AS] alias] SET c = v, ... [WHERE condition]
 */
public class UpdateStatement extends SqlStatement
{
	private final ExpressionList setColumns = new ExpressionList();
	private Condition where;

	/** An empty UPDATE (the dialect keeps one, marked "ParseFailed", for text it can't parse). */
	public UpdateStatement(SqlDialect dialect)
	{
		super(dialect);
	}

	public UpdateStatement(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		super(dialect);
		parser.expect("UPDATE");
		table = DialectParsing.readTableReference(parser, dialect);
		parser.expect("SET");
		do
		{
			String name = DialectParsing.readColumnName(parser, dialect).getName();
			parser.expect("=");
			setColumns.add(new ColumnExpression(name, DialectParsing.readCondition(parser, dialect)));
		}
		while(DialectParsing.skip(parser, ","));
		if(DialectParsing.skip(parser, "WHERE"))
			where = DialectParsing.readCondition(parser, dialect);
	}

	/** The SET items as (name, value) ColumnExpressions. */
	public ExpressionList getSetColumns()
	{
		return setColumns;
	}

	public Condition getWhere()
	{
		return where;
	}
}
