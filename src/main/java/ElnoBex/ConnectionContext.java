package ElnoBex;

/**
 * The settings of one connection as the data layer sees them: connection properties by name.
 */
public interface ConnectionContext
{
    String getProperty(String name);
}
