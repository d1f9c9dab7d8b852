package ElnoBex;

/**
 * Category a log line is filed under.
 */
public class LogCategory
{
    public static final LogCategory CONNECTION = new LogCategory("Connection");

    private final String name;

    public LogCategory(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
