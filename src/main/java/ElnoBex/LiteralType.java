package ElnoBex;

/**
 * Kinds of SQL literal.
 */
public enum LiteralType
{
	NULL, STRING, NUMBER, BOOLEAN, DATE, TIME, TIMESTAMP, BINARY;
}
