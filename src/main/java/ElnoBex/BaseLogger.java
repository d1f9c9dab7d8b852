package ElnoBex;

/**
 * Base of the driver's loggers; subclasses decide where messages go.
 */
public abstract class BaseLogger implements DriverLogger
{
}
