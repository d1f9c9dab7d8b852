package ElnoBex;

import java.util.Hashtable;
import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

/**
 * One logger per class name, created on first request and shared afterwards. It is also SLF4J's
 * logger factory (DriverLoggerProvider), so what libthrift, ZooKeeper and Apache Arrow log goes
 * to the logger that DatabricksDriver gives the connection's log and Verbosity.
 */
public class DriverLoggerFactory implements ILoggerFactory
{
    private static final Hashtable<String, DriverLogger> loggers = new Hashtable<>();

    public static DriverLogger getLogger(Class cls)
    {
        synchronized(loggers)
        {
            DriverLogger logger = loggers.get(cls.getName());
            if ( logger == null)
            {
                logger = new ConnectionLogger();
                loggers.put(cls.getName(), logger);
            }
            return logger;
        }
    }

    /** Every SLF4J logger name gets DatabricksDriver's logger. */
    public Logger getLogger(String name)
    {
        return getLogger(DatabricksDriver.class);
    }
}
