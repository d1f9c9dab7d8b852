package ElnoBex;

/**
 * A statement that returns rows: a SELECT or a set operation of two queries.
 */
public abstract class QueryStatement extends SqlStatement
{
	protected QueryStatement(SqlDialect dialect)
	{
		super(dialect);
	}

	/** Reads a SELECT, or a chain "q1 UNION [ALL] q2 ..." (left-associative). */
	static QueryStatement read(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		QueryStatement left = new SelectStatement(parser, dialect);
		while(parser.peek().is("UNION") || parser.peek().is("INTERSECT") || parser.peek().is("EXCEPT") || parser.peek().is("MINUS"))
		{
			String op = parser.next().text.toUpperCase();
			if(parser.peek().is("ALL") || parser.peek().is("DISTINCT"))
				op += " " + parser.next().text.toUpperCase();
			left = new SetOperationStatement(dialect, left, op, new SelectStatement(parser, dialect));
		}
		return left;
	}
}
