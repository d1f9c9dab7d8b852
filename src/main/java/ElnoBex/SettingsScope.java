package ElnoBex;

/**
 * Names the component a ConnectionSettings bag is filled for (e.g. "thrift").
 */
public class SettingsScope
{
    private final String name;

    public SettingsScope(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
