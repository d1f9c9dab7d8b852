package ElnoBex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * The settings of one connection, looked up by name regardless of case, with the log sink and
 * the data connection that serves them.
 */
public class ConnectionContext
{
    private final Hashtable<String, String> properties = new Hashtable<>();
    private LogSink logSink;
    private DataConnection dataConnection;

    public ConnectionContext(Map<String, String> settings)
    {
        if ( settings != null)
            for ( Map.Entry<String, String> e : settings.entrySet())
                setProperty(e.getKey(), e.getValue());
    }

    /**
     * Null when the property is not set.
     */
    public String getProperty(String name)
    {
        return properties.get(name.toLowerCase());
    }

    /**
     * A null value removes the property.
     */
    public void setProperty(String name, String value)
    {
        if ( value == null)
            properties.remove(name.toLowerCase());
        else
            properties.put(name.toLowerCase(), value);
    }

    /**
     * The lower-case names of the properties that are set.
     */
    public Enumeration<String> getPropertyNames()
    {
        return properties.keys();
    }

    /**
     * The catalog the connection reports: the Catalog property.
     */
    public String getCatalogName()
    {
        return getProperty("Catalog");
    }

    public LogSink getLogSink()
    {
        return logSink;
    }

    public void setLogSink(LogSink logSink)
    {
        this.logSink = logSink;
    }

    public DataConnection getDataConnection()
    {
        return dataConnection;
    }

    public void setDataConnection(DataConnection dataConnection)
    {
        this.dataConnection = dataConnection;
    }
}
