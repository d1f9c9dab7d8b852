package ElnoBex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A SQL statement as given by the caller, with the node the parser made of it. Text the parser
 * does not understand keeps a null node (type UNKNOWN) and is sent to the server unchanged. So
 * does an INSERT of more than one VALUES row (type INSERT): the data layer writes one row per
 * INSERT node, and several rows only through a batch.
 */
public class StatementRequest implements Cloneable
{
	private final String sql;
	private SqlStatement node;
	private boolean multiRowInsert;
	private List<ParameterExpression> parameters = new ArrayList<>();

	public StatementRequest(String sql)
	{
		this.sql = sql;
		SqlDialect dialect = new DatabricksDialect();
		SqlTokenizer parser = new SqlTokenizer(sql);
		try
		{
			node = readStatement(parser, dialect);
			if(node != null)
				parameters = parser.getParameters();
			// A node the dialect kept empty ("ParseFailed") still names the table it changes.
			if(node != null && node.table == null && node.getHints().contains("ParseFailed"))
				node.table = readTarget(sql, dialect);
			if(node instanceof InsertStatement && ((InsertStatement) node).getValueRows().size() > 1)
			{
				node = null;
				multiRowInsert = true;
			}
		}
		catch(Exception ex)
		{
			node = null;
		}
	}

	/** The table after the statement's first word (and INTO), or null. */
	private static TableName readTarget(String sql, SqlDialect dialect)
	{
		try
		{
			SqlTokenizer parser = new SqlTokenizer(sql);
			parser.next();
			if(parser.peek().is("INTO"))
				parser.next();
			return DialectParsing.readTableReference(parser, dialect);
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	public static StatementRequest parse(String sql)
	{
		return new StatementRequest(sql);
	}

	public static StatementRequest parseWithOptions(String sql, ParseOptions options)
	{
		return new StatementRequest(sql);
	}

	private static SqlStatement readStatement(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		SqlStatement stmt = dialect.parseStatement(parser);
		if(stmt != null)
			return stmt;
		Token t = parser.peek();
		String word = t.type == TokenType.Identifier ? t.text.toUpperCase(Locale.ROOT) : "";
		switch(word)
		{
			case "SELECT":
				stmt = QueryStatement.read(parser, dialect);
				break;
			case "INSERT":
				stmt = new InsertStatement(parser, dialect);
				break;
			case "UPDATE":
				stmt = new UpdateStatement(parser, dialect);
				break;
			case "DELETE":
				stmt = new DeleteStatement(parser, dialect);
				break;
			case "ALTER":
				stmt = new AlterTableStatement(parser, dialect);
				break;
			case "DROP":
				stmt = new DropTableStatement(parser, dialect);
				break;
			default:
				return null;
		}
		SqlStatement.expectEnd(parser);
		return stmt;
	}

	public String getSql()
	{
		return sql;
	}

	/** The parsed statement, or null. */
	public SqlStatement getNode()
	{
		return node;
	}

	public StatementType getType()
	{
		if(node instanceof QueryStatement)
			return StatementType.SELECT;
		if(node instanceof InsertStatement || multiRowInsert)
			return StatementType.INSERT;
		if(node instanceof UpdateStatement)
			return StatementType.UPDATE;
		if(node instanceof DeleteStatement)
			return StatementType.DELETE;
		if(node instanceof MergeStatement)
			return StatementType.MERGE;
		if(node instanceof CreateTableStatement)
			return StatementType.CREATE;
		if(node instanceof CreateViewStatement)
			return StatementType.CREATEVIEW;
		if(node instanceof AlterTableStatement)
			return StatementType.ALTERTABLE;
		if(node instanceof DropTableStatement)
			return StatementType.DROP;
		return StatementType.UNKNOWN;
	}

	/** The node of a plain SELECT, else null. */
	public SelectStatement getSelect()
	{
		return node instanceof SelectStatement ? (SelectStatement) node : null;
	}

	/** The node of an INSERT, else null. */
	public InsertStatement getInsert()
	{
		return node instanceof InsertStatement ? (InsertStatement) node : null;
	}

	/** The table the statement reads or changes, or null. */
	public TableName getTarget()
	{
		return node == null ? null : node.getTable();
	}

	/** The WHERE clause of an UPDATE or DELETE, else null. */
	public WhereClause getWhereClause()
	{
		if(node instanceof UpdateStatement)
			return new WhereClause(((UpdateStatement) node).getWhere());
		if(node instanceof DeleteStatement)
			return new WhereClause(((DeleteStatement) node).getWhere());
		return null;
	}

	/** The statement's positional parameters in order. */
	List<ParameterExpression> getParameters()
	{
		return parameters;
	}

	/** A copy with its own node (the text parsed again), carrying the bound parameter values. */
	@Override
	public Object clone()
	{
		StatementRequest copy = new StatementRequest(sql);
		for(int i = 0; i < parameters.size() && i < copy.parameters.size(); i++)
			copy.parameters.get(i).setValue(parameters.get(i).getValue());
		return copy;
	}

	/** Requests are equal when their SQL text is. */
	@Override
	public boolean equals(Object o)
	{
		return o instanceof StatementRequest && java.util.Objects.equals(sql, ((StatementRequest) o).sql);
	}

	@Override
	public int hashCode()
	{
		return sql == null ? 0 : sql.hashCode();
	}
}
