package ElnoBex;

/**
 * Checked error of the driver core; the source names the component that raised it.
 */
public class FeedException extends Exception
{
    private final String source;

    public FeedException(String source, String message)
    {
        super(message);
        this.source = source;
    }

    public String getSource()
    {
        return source;
    }
}
