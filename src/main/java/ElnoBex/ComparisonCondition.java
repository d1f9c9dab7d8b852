package ElnoBex;

/**
 * "left op right", optionally negated ("NOT LIKE", "IS NOT NULL", "NOT IN", "NOT EXISTS"). For
 * IN the right operand is a SubQuery or a value list (a FunctionCall without a name); for EXISTS
 * the left one is null.
 */
public class ComparisonCondition extends BooleanExpression
{
	private final Condition left;
	private final ComparisonOperator operator;
	private final boolean negated;
	private final Condition right;

	public ComparisonCondition(Condition left, ComparisonOperator operator, boolean negated, Condition right, Options options)
	{
		this.left = left;
		this.operator = operator;
		this.negated = negated;
		this.right = right;
		this.options = options;
	}

	public Condition getLeft()
	{
		return left;
	}

	public ComparisonOperator getOperator()
	{
		return operator;
	}

	public boolean isNegated()
	{
		return negated;
	}

	public Condition getRight()
	{
		return right;
	}
}
