/*
 * Enumerates the three merge outcomes: update, insert and delete.
 */
package ElnoBex;

public enum MergeAction
{
	MERGE_UPDATE, MERGE_INSERT, MERGE_DELETE;
}
