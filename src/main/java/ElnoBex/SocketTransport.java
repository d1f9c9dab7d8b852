package ElnoBex;

import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * Plain TCP transport on libthrift's TSocket; Timeout (seconds) bounds connect and reads.
 */
public class SocketTransport extends Transport
{
    private final String host;
    private final int port;
    private final ConnectionSettings settings;

    public SocketTransport(String host, int port, ConnectionSettings settings)
    {
        this.host = host;
        this.port = port;
        this.settings = settings;
    }

    public void open() throws TTransportException
    {
        TSocket socket = new TSocket(host, port, settings.getInt("Timeout", 0) * 1000);
        try
        {
            socket.open();
        }
        catch ( TTransportException ex)
        {
            throw new TransportException("Could not connect to " + host + ":" + port + ": " + ex.getMessage(), ex);
        }
        inner = socket;
    }
}
