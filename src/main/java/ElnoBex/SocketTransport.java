/*
 * Opens a TCP connection for the Thrift stack by trying each host and port of the server list in
 * order. The first socket that connects becomes the inner transport. A failure on any server but
 * the last is swallowed, and only the last one is reported.
 */
package ElnoBex;

import java.util.List;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * Plain TCP transport on libthrift's TSocket; Timeout (seconds) bounds connect and reads. A host
 * that is a server list is tried server by server.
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
        List<String[]> servers = servers(host, String.valueOf(port), settings);
        for ( int i = 0; ; i++)
        {
            String[] server = servers.get(i);
            // Timeout is given in seconds and TSocket takes milliseconds, so 30 becomes 30000; the
            // default 0 stays 0.
            TSocket socket = new TSocket(server[0], Integer.parseInt(server[1]), settings.getInt("Timeout", 0) * 1000);
            try
            {
                socket.open();
                inner = socket;
                return;
            }
            catch ( TTransportException ex)
            {
                // With three servers, failures at i=0 and i=1 continue the loop, and a failure at
                // i=2 ends it with this exception.
                if ( i + 1 == servers.size())
                    throw new TransportException("Could not connect to " + server[0] + ":" + server[1] + ": " + ex.getMessage(), ex);
            }
        }
    }
}
