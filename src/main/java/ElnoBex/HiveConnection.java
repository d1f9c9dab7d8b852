package ElnoBex;

/**
 * One Thrift session with the server: the transport, the client on it, the session handle and
 * what the server reported about itself. Calls on the client are made while holding getLock();
 * a whole operation (submit, poll, fetch) also holds the HiveConnection itself.
 */
public class HiveConnection
{
    public CliService.Client client;
    public SessionHandle sessionHandle;
    public Transport transport;
    /** One lower than the configured ProtocolVersion; 5 and above read columnar results. */
    public int protocolVersion;
    /** 1 for a Spark server, 0 for Hive. */
    public int serverType;
    public String serverVersion;
    public QuerySession metadata;

    private final String name;
    private final int timeout;
    private final Object lock = new Object();
    private ConnectionContext context;

    /**
     * timeout is in milliseconds.
     */
    public HiveConnection(String name, String logFile, int timeout)
    {
        this.name = name;
        this.timeout = timeout;
    }

    /**
     * Also gives the connection its metadata, which reads table columns through the context.
     */
    public void setContext(ConnectionContext context)
    {
        this.context = context;
        this.metadata = new HiveMetadata(context);
    }

    public ConnectionContext getContext()
    {
        return context;
    }

    public Object getLock()
    {
        return lock;
    }

    public boolean hasTransport()
    {
        return transport != null;
    }

    public String getName()
    {
        return name;
    }

    public int getTimeout()
    {
        return timeout;
    }
}
