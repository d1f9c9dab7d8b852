package ElnoBex;

import java.util.Map;
import java.util.TreeMap;

/**
 * The settings a transport is built with: internal keys (put) and connection properties
 * (putProperty) in one bag, looked up by name, ignoring case when asked to.
 */
public class ConnectionSettings
{
    private final Map<String, String> values;

    public ConnectionSettings(SettingsScope scope, boolean ignoreCase)
    {
        this.values = ignoreCase ? new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER) : new TreeMap<String, String>();
    }

    public void put(String key, String value)
    {
        if ( value == null)
            values.remove(key);
        else
            values.put(key, value);
    }

    public void putProperty(String name, String value)
    {
        put(name, value);
    }

    public String get(String key)
    {
        return values.get(key);
    }

    public String get(String key, String defaultValue)
    {
        String value = values.get(key);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /** An int setting, or the default when it is missing or not a number. */
    public int getInt(String key, int defaultValue)
    {
        try
        {
            return Integer.parseInt(get(key, "").trim());
        }
        catch ( NumberFormatException ex)
        {
            return defaultValue;
        }
    }
}
