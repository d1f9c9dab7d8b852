package ElnoBex;

import java.util.Hashtable;

/**
 * One logger per class name, created on first request and shared afterwards.
 */
public class DriverLoggerFactory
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
}
