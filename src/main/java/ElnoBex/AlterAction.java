package ElnoBex;

/**
 * Base of the ALTER TABLE actions.
 */
public abstract class AlterAction
{
}
