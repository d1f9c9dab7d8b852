package ElnoBex;

/**
 * A SQL dialect: hooks the parser calls for dialect-specific statements, column definitions and
 * ALTER TABLE actions, and the identifier quoting of generated SQL (Spark SQL backquotes).
 */
public class SqlDialect
{
	/** The dialect used when a builder or statement is given none. */
	static final SqlDialect DEFAULT = new SqlDialect();

	public SqlDialect()
	{
	}

	/**
	 * Reads a statement the dialect handles itself, or returns null (tokenizer not moved) to
	 * leave the statement to the default parsing.
	 */
	public SqlStatement parseStatement(SqlTokenizer parser) throws Exception
	{
		return null;
	}

	/** Reads one column definition of CREATE TABLE. */
	public ColumnDefinition parseColumn(SqlTokenizer parser) throws Exception
	{
		return DialectParsing.readColumnDefinition(parser, this);
	}

	/** Reads the action of ALTER TABLE t; the base dialect knows none. */
	public AlterAction parseAlterAction(SqlTokenizer parser) throws Exception
	{
		throw new FeedException("SqlDialect", "Unsupported type of ALTER action: " + parser.peek());
	}

	/** Writes an ALTER TABLE action (the text after the table name); the base dialect knows none. */
	public String alterActionToSql(AlterAction action) throws Exception
	{
		throw new FeedException("SqlDialect", "Unsupported type of ALTER action: " + action.getClass().getSimpleName());
	}

	/** Default options for a builder writing this dialect. */
	public SqlOptions newOptions()
	{
		return SqlBuilder.Options.defaults();
	}

	public String quoteIdentifier(String name)
	{
		return DatabricksQuoter.INSTANCE.quote(name);
	}
}
