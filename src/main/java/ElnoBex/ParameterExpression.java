package ElnoBex;

/**
 * A positional parameter ("?"). Its value is set when parameters are applied to the parsed
 * request; until then it is written as "?".
 */
public class ParameterExpression extends ValueExpression
{
	private Literal value;

	/** The bound value, or null while unbound. */
	public Literal getValue()
	{
		return value;
	}

	void setValue(Literal value)
	{
		this.value = value;
	}

	@Override
	public ParameterExpression getParameter()
	{
		return this;
	}
}
