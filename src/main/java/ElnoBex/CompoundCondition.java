/*
 * Holds two condition terms and the operator joining them, fixed at construction; the getters only
 * return them.
 */
package ElnoBex;

/**
 * Two boolean terms joined by AND or OR.
 */
public class CompoundCondition extends BooleanExpression
{
	private final Condition left;
	private final ConditionOperator operator;
	private final Condition right;

	/**
	 * Operands are stored as given; null is not checked here.
	 */
	public CompoundCondition(Condition left, ConditionOperator operator, Condition right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Condition getLeft()
	{
		return left;
	}

	public ConditionOperator getOperator()
	{
		return operator;
	}

	public Condition getRight()
	{
		return right;
	}
}
