package ElnoBex;

/**
 * An expression that can stand in a condition: an operand or a boolean term.
 */
public abstract class Condition extends Expression
{
}
