package ElnoBex;

/**
 * "*" or "t.*" in a select list or as a function argument.
 */
public class AllColumns extends SelectColumn
{
	private final TableName table;

	public AllColumns(TableName table)
	{
		this.table = table;
	}

	@Override
	public TableName getTable()
	{
		return table;
	}
}
