package ElnoBex;

/**
 * A positional parameter ("?"). Its value is set when parameters are applied to the parsed
 * request; until then it is written as "?".
 */
public class ParameterExpression extends ValueExpression
{
	private final int index;
	private Literal value;

	public ParameterExpression(int index)
	{
		this.index = index;
	}

	/** 0-based position among the statement's parameters. */
	public int getIndex()
	{
		return index;
	}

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
