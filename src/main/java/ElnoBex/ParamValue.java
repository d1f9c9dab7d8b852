package ElnoBex;

/**
 * One positional parameter value and its java.sql.Types type.
 */
public class ParamValue
{
	private final int type;
	private final Object value;

	public ParamValue(int type, Object value)
	{
		this.type = type;
		this.value = value;
	}

	public int getType()
	{
		return type;
	}

	public Object getValue()
	{
		return value;
	}
}
