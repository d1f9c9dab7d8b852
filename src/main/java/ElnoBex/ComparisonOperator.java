package ElnoBex;

/**
 * Comparison operators with their SQL text. IS_NULL has no right operand.
 */
public enum ComparisonOperator
{
	EQUAL("="), NOT_EQUAL("<>"), LESS("<"), LESS_EQUAL("<="), GREATER(">"), GREATER_EQUAL(">="),
	NULL_SAFE_EQUAL("<=>"), LIKE("LIKE"), IN("IN"), EXISTS("EXISTS"), IS_NULL("IS NULL");

	private final String sql;

	ComparisonOperator(String sql)
	{
		this.sql = sql;
	}

	public String getSql()
	{
		return sql;
	}
}
