package ElnoBex;

/**
 * A connection property is missing or has a value that can't be used.
 */
public class ConfigurationException extends DataContextException
{
    public ConfigurationException(String source, String message)
    {
        super(source, message);
    }
}
