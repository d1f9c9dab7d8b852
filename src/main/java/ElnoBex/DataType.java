package ElnoBex;

/**
 * A column type as read from DDL: the base name ("DECIMAL", "ARRAY<STRING>") and its numeric
 * arguments ((10, 2) for DECIMAL(10,2)).
 */
public class DataType
{
	private final String baseType;
	private final int[] arguments;

	public DataType(String baseType, int[] arguments)
	{
		this.baseType = baseType;
		this.arguments = arguments;
	}

	public String getBaseType()
	{
		return baseType;
	}

	public int[] getArguments()
	{
		return arguments;
	}
}
