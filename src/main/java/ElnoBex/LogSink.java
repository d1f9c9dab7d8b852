package ElnoBex;

/**
 * Receiver of the driver's log lines; level 1 is the most important.
 */
public interface LogSink
{
    void log(int level, LogCategory category, String message);
}
