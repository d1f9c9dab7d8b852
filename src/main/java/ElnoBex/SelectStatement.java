package ElnoBex;

/**
 * SELECT [DISTINCT] items [FROM table [alias]] [WHERE c] [GROUP BY e, ...] [HAVING c]
 * [ORDER BY items] [LIMIT n]. Joins and FROM subqueries are not parsed.
 */
public class SelectStatement extends QueryStatement
{
	private boolean distinct;
	private ExpressionList columns = new ExpressionList();
	private Condition criteria;
	private ExpressionList groupBy = new ExpressionList();
	private Condition having;
	private ExpressionList<SortItem> orderBy = new ExpressionList<>();
	private Expression limit;
	private final ExpressionList joins = new ExpressionList();

	public SelectStatement(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		super(dialect);
		parser.expect("SELECT");
		if(parser.peek().is("DISTINCT"))
		{
			parser.next();
			distinct = true;
		}
		else if(parser.peek().is("ALL"))
			parser.next();
		do
		{
			columns.add(DialectParsing.readSelectItem(parser, dialect));
		}
		while(DialectParsing.skip(parser, ","));
		if(DialectParsing.skip(parser, "FROM"))
			table = DialectParsing.readTableReference(parser, dialect);
		if(DialectParsing.skip(parser, "WHERE"))
			criteria = DialectParsing.readCondition(parser, dialect);
		if(DialectParsing.skip(parser, "GROUP"))
		{
			parser.expect("BY");
			do
			{
				groupBy.add(DialectParsing.readCondition(parser, dialect));
			}
			while(DialectParsing.skip(parser, ","));
		}
		if(DialectParsing.skip(parser, "HAVING"))
			having = DialectParsing.readCondition(parser, dialect);
		if(DialectParsing.skip(parser, "ORDER"))
		{
			parser.expect("BY");
			do
			{
				Expression e = DialectParsing.readCondition(parser, dialect);
				String dir = parser.peek().is("ASC") || parser.peek().is("DESC") ? parser.next().text.toUpperCase() : null;
				String nulls = null;
				if(DialectParsing.skip(parser, "NULLS"))
					nulls = parser.next().text.toUpperCase();
				orderBy.add(new SortItem(e, dir, nulls, orderBy.size()));
			}
			while(DialectParsing.skip(parser, ","));
		}
		if(DialectParsing.skip(parser, "LIMIT"))
			limit = DialectParsing.readCondition(parser, dialect);
	}

	public boolean isDistinct()
	{
		return distinct;
	}

	/** The select list (SelectColumn items), changed in place by rewriters. */
	public ExpressionList getColumns()
	{
		return columns;
	}

	/** The WHERE condition, or null. */
	public Condition getCriteria()
	{
		return criteria;
	}

	public ExpressionList getGroupBy()
	{
		return groupBy;
	}

	public Condition getHaving()
	{
		return having;
	}

	public ExpressionList<SortItem> getOrderBy()
	{
		return orderBy;
	}

	/** Always empty: a SELECT with a join is not parsed (its request keeps no node). */
	public ExpressionList getJoins()
	{
		return joins;
	}

	public Expression getLimit()
	{
		return limit;
	}

	/** Lets a predicate rewriter replace the WHERE and HAVING conditions. */
	public void applyRewriter(PredicateRewriter rewriter) throws Exception
	{
		criteria = rewriter.rewriteCondition(criteria);
		having = rewriter.rewriteCondition(having);
	}
}
