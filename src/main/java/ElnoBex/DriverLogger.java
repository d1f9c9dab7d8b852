package ElnoBex;

import org.slf4j.Logger;

/**
 * A logger handed out by DriverLoggerFactory: SLF4J's Logger, with the usual level tests and
 * messages whose "{}" markers are filled from the arguments.
 */
public interface DriverLogger extends Logger
{
}
