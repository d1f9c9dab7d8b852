package ElnoBex;

/**
 * CHANGE|ALTER COLUMN c [SET|DROP NOT NULL]: one ColumnDefinition.
 */
public class AlterColumnAction extends TableAlterAction
{
	public AlterColumnAction(ColumnList columns)
	{
		super(AlterActionType.ALTER_COLUMN, columns);
	}
}
