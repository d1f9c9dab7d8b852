package ElnoBex;

/**
 * Operators joining two boolean terms.
 */
public enum ConditionOperator
{
	And, Or;
}
