package ElnoBex;

/**
 * INSERT INTO|OVERWRITE [TABLE] t [(c1, ...)] VALUES (v1, ...), ... | SELECT ...
 */
public class InsertStatement extends SqlStatement
{
	private boolean overwrite;
	private final ColumnList<String> columnNames = new ColumnList<>();
	private final ExpressionList<Expression[]> valueRows = new ExpressionList<>();
	private QueryStatement selectSource;

	/** An empty INSERT, e.g. to write just "INSERT INTO t " through a SqlBuilder. */
	public InsertStatement(SqlDialect dialect)
	{
		super(dialect);
	}

	public InsertStatement(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		super(dialect);
		parser.expect("INSERT");
		if(parser.peek().is("OVERWRITE"))
		{
			parser.next();
			overwrite = true;
		}
		else
			parser.expect("INTO");
		DialectParsing.skip(parser, "TABLE");
		table = DialectParsing.readTableName(parser, dialect);
		if(parser.peek().is("(") && !isQueryStart(parser))
		{
			parser.next();
			do
			{
				columnNames.add(DialectParsing.readColumnName(parser, dialect).getName());
			}
			while(DialectParsing.skip(parser, ","));
			parser.expect(")");
		}
		if(DialectParsing.skip(parser, "VALUES"))
		{
			do
			{
				parser.expect("(");
				ExpressionList row = new ExpressionList();
				do
				{
					row.add(DialectParsing.readCondition(parser, dialect));
				}
				while(DialectParsing.skip(parser, ","));
				parser.expect(")");
				if(!columnNames.isEmpty() && row.size() != columnNames.size())
					throw new FeedException("SqlParser", "The VALUES row has " + row.size() + " values for " + columnNames.size() + " columns.");
				valueRows.add((Expression[]) row.toArray(new Expression[0]));
			}
			while(DialectParsing.skip(parser, ","));
		}
		else if(parser.peek().is("("))
		{
			parser.next();
			selectSource = QueryStatement.read(parser, dialect);
			parser.expect(")");
		}
		else
			selectSource = QueryStatement.read(parser, dialect);
	}

	private static boolean isQueryStart(SqlTokenizer parser)
	{
		int p = parser.getPosition();
		parser.next();
		boolean query = parser.peek().is("SELECT");
		parser.seek(p);
		return query;
	}

	public boolean isOverwrite()
	{
		return overwrite;
	}

	/** The column names written after the table, empty when none were given. */
	public ColumnList<String> getColumnNames()
	{
		return columnNames;
	}

	/**
	 * The (name, value) pairs of a statement with a column list and a VALUES row (the first
	 * row); empty without a column list.
	 */
	public ExpressionList getColumns()
	{
		ExpressionList list = new ExpressionList();
		if(!columnNames.isEmpty() && !valueRows.isEmpty())
		{
			Expression[] row = valueRows.get(0);
			for(int i = 0; i < columnNames.size(); i++)
				list.add(new ColumnExpression(columnNames.get(i), row[i]));
		}
		return list;
	}

	/** The VALUES rows, each an Expression[]. */
	public ExpressionList getValueRows()
	{
		return valueRows;
	}

	/** The query of an INSERT ... SELECT, or null. */
	public QueryStatement getSelectSource()
	{
		return selectSource;
	}
}
