package ElnoBex;

/**
 * Kinds of ALTER TABLE action.
 */
public enum AlterActionType
{
	ADD_COLUMN, ALTER_COLUMN, RENAME_COLUMN, RENAME_TABLE;
}
