package ElnoBex;

/**
 * One ORDER BY item: expression, direction ("ASC"/"DESC" or null), nulls order ("FIRST"/"LAST"
 * or null) and its 0-based position in the ORDER BY list.
 */
public class SortItem
{
	private final Expression expression;
	private final String direction;
	private final String nullsOrder;
	private final int position;

	public SortItem(Expression expression, String direction, String nullsOrder, int position)
	{
		this.expression = expression;
		this.direction = direction;
		this.nullsOrder = nullsOrder;
		this.position = position;
	}

	public Expression getExpression()
	{
		return expression;
	}

	public String getDirection()
	{
		return direction;
	}

	public String getNullsOrder()
	{
		return nullsOrder;
	}

	public int getPosition()
	{
		return position;
	}
}
