package ElnoBex;

/**
 * A value: a literal or a positional parameter.
 */
public abstract class ValueExpression extends SelectColumn
{
}
