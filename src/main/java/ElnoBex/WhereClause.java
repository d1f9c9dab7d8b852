package ElnoBex;

/**
 * The WHERE clause of an UPDATE or DELETE.
 */
public class WhereClause
{
	private final Condition condition;

	public WhereClause(Condition condition)
	{
		this.condition = condition;
	}

	public Condition getCondition()
	{
		return condition;
	}
}
