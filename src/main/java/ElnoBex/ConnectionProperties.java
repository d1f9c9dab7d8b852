package ElnoBex;

/**
 * Settings of one data connection, read once from the connection context by
 * DatabricksDriver.applyConfig and then used by the transport, session and statement code.
 */
public class ConnectionProperties
{
    public String transportMode;
    public String server;
    public String httpPath;
    public String user;
    public String password;
    public String database;
    public String connectionName;
    public String failoverHosts;
    public String authScheme;
    public String logFile;
    public String describeCommand;
    public String sshAuthMode;
    public String sshUser;
    public String sshPassword;
    public String sshServer;
    public String sshPort;
    public String sshServerFingerprint;
    public String sshClientCert;
    public String sshClientCertType;
    public String sshClientCertSubject;
    public String sshClientCertPassword;
    public int port;
    /** Rows asked for per fetch. */
    public int pageSize;
    /** Stored one lower than the configured ProtocolVersion; 0 means "detect". */
    public int protocolVersion;
    /** Pages fetched ahead into a result's buffer. */
    public int resultQueueSize;
    /** Characters after which a batch chunk is closed. */
    public int maxSqlLength;
    /** Milliseconds; 0 or less means no limit. */
    public int asyncQueryTimeout;
    public boolean useSsl;
    public boolean queryPassthrough;
    public boolean useInsertSelectSyntax;
    public boolean detectView;
    public boolean enablePrimaryKeys;
    public boolean supportNativeDataType;
    public boolean useSsh;
    public LogSink logSink;

    public ConnectionProperties()
    {
    }
}
