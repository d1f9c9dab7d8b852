package ElnoBex;

/**
 * Kinds of parsed statement. UNKNOWN: no node, or a node without a kind of its own (USE CATALOG).
 */
public enum StatementType
{
	SELECT, INSERT, UPDATE, DELETE, MERGE, CREATE, CREATEVIEW, ALTERTABLE, DROP, UNKNOWN;
}
