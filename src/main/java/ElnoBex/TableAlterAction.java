package ElnoBex;

/**
 * An ALTER TABLE action on a table's columns or name.
 */
public abstract class TableAlterAction extends AlterAction
{
	private final AlterActionType actionType;
	private final ColumnList columns;

	protected TableAlterAction(AlterActionType actionType, ColumnList columns)
	{
		this.actionType = actionType;
		this.columns = columns == null ? new ColumnList() : columns;
	}

	public AlterActionType getActionType()
	{
		return actionType;
	}

	/** The ColumnDefinitions the action adds or changes (empty for renames). */
	public ColumnList getColumns()
	{
		return columns;
	}
}
