package ElnoBex;

/**
 * A boolean term: a comparison or an AND/OR of two terms.
 */
public abstract class BooleanExpression extends SelectColumn
{
}
