package ElnoBex;

/**
 * Quotes an identifier for SQL text.
 */
public interface IdentifierQuoter
{
	String quote(String name);
}
