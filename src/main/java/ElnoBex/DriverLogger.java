package ElnoBex;

/**
 * A logger handed out by DriverLoggerFactory, with the usual level tests and messages whose "{}"
 * markers are filled from the arguments.
 */
public interface DriverLogger
{
    boolean isTraceEnabled();
    boolean isDebugEnabled();
    boolean isInfoEnabled();
    void trace(String message);
    void trace(String format, Object arg);
    void trace(String format, Object arg1, Object arg2);
    void trace(String format, Object... args);
    void debug(String message);
    void debug(String format, Object arg);
    void debug(String format, Object arg1, Object arg2);
    void debug(String format, Object... args);
    void debug(String message, Throwable throwable);
    void info(String message);
    void info(String format, Object arg);
    void info(String format, Object arg1, Object arg2);
    void info(String format, Object... args);
    void info(String message, Throwable throwable);
    void warn(String message);
    void warn(String format, Object arg);
    void warn(String format, Object arg1, Object arg2);
    void warn(String format, Object... args);
    void warn(String message, Throwable throwable);
    void error(String message);
    void error(String format, Object arg);
    void error(String format, Object arg1, Object arg2);
    void error(String format, Object... args);
    void error(String message, Throwable throwable);
}
