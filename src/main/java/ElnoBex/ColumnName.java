package ElnoBex;

/**
 * A column name (unquoted).
 */
public class ColumnName
{
	private final String name;

	public ColumnName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
