/*
 * An ALTER TABLE action of type RENAME_TABLE that keeps the table's new name.
 */
package ElnoBex;

/**
 * RENAME TO t
 */
public class RenameTableAction extends TableAlterAction
{
	private final TableName tableName;

	public RenameTableAction(TableName tableName)
	{
		super(AlterActionType.RENAME_TABLE, null);
		this.tableName = tableName;
	}

	public TableName getTableName()
	{
		return tableName;
	}
}
