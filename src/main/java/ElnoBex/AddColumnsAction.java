package ElnoBex;

/**
 * ADD COLUMN(S) (definitions). The flags tell whether the columns go FIRST or must not exist
 * yet (IF NOT EXISTS); the Databricks forms read here set neither.
 */
public class AddColumnsAction extends TableAlterAction
{
	private final boolean ifNotExists;
	private final boolean first;

	public AddColumnsAction(ColumnList columns, boolean ifNotExists, boolean first)
	{
		super(AlterActionType.ADD_COLUMN, columns);
		this.ifNotExists = ifNotExists;
		this.first = first;
	}
}
