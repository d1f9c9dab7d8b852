package ElnoBex;

/**
 * Receives the driver's log lines. Level 1 is an error and higher numbers are more verbose.
 */
public interface LogSink
{
    void log(int level, LogCategory category, String message);

    /**
     * The {0}, {1}, ... placeholders of format are filled from args.
     */
    void logFormat(int level, LogCategory category, String format, String[] args);

    /**
     * A line whose category is given only by a tag, such as "[Databricks] ".
     */
    void log(int level, String tag, String message);
}
