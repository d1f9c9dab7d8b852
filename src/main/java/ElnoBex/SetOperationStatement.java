/*
 * Keeps the two operand statements and the set operator of a compound query. SqlBuilder writes it
 * as left, operator, right, and writes each operand without the builder's replacement parts.
 */
package ElnoBex;

/**
 * "left UNION|INTERSECT|EXCEPT [ALL] right".
 */
public class SetOperationStatement extends QueryStatement
{
	private final SqlStatement left;
	private final String operator;
	private final SqlStatement right;

	public SetOperationStatement(SqlDialect dialect, SqlStatement left, String operator, SqlStatement right)
	{
		super(dialect);
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public SqlStatement getLeft()
	{
		return left;
	}

	public String getOperator()
	{
		return operator;
	}

	public SqlStatement getRight()
	{
		return right;
	}
}
