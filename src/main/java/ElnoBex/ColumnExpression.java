package ElnoBex;

/**
 * A column: a reference ([table.]name), or a (name, value) pair as in an INSERT column list, an
 * UPDATE SET item or a key condition.
 */
public class ColumnExpression extends SelectColumn
{
	private final TableName table;
	private final String name;
	private final Expression value;

	/** A (name, value) pair. */
	public ColumnExpression(String name, Expression value)
	{
		this.table = null;
		this.name = name;
		this.value = value;
	}

	/** A reference to a column of a table (or alias). */
	public ColumnExpression(TableName table, String name)
	{
		this.table = table;
		this.name = name;
		this.value = null;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public TableName getTable()
	{
		return table;
	}

	public String getTableName()
	{
		return table == null ? null : table.getName();
	}

	/** The paired value, or null for a plain reference. */
	public Expression getValue()
	{
		return value;
	}

	@Override
	public ParameterExpression getParameter()
	{
		return value instanceof ParameterExpression ? (ParameterExpression) value : null;
	}

	@Override
	public Literal getLiteral()
	{
		return value == null ? null : value.getLiteral();
	}
}
