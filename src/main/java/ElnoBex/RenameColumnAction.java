/*
 * An ALTER TABLE action that renames one column and keeps the old and new names.
 */
package ElnoBex;

/**
 * RENAME COLUMN old TO new
 */
public class RenameColumnAction extends TableAlterAction
{
	private final ColumnName oldName;
	private final ColumnName newName;

	public RenameColumnAction(ColumnName oldName, ColumnName newName)
	{
		// Typed as RENAME_COLUMN so callers can tell it from other actions.
		super(AlterActionType.RENAME_COLUMN, null);
		this.oldName = oldName;
		this.newName = newName;
	}

	public ColumnName getOldName()
	{
		return oldName;
	}

	public ColumnName getNewName()
	{
		return newName;
	}
}
