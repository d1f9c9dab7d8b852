package ElnoBex;

import org.slf4j.helpers.MarkerIgnoringBase;

/**
 * Base of the driver's loggers; subclasses decide where messages go. SLF4J's markers are ignored.
 */
public abstract class BaseLogger extends MarkerIgnoringBase implements DriverLogger
{
}
