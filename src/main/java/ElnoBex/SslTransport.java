/*
 * Opens the TLS socket under the Thrift transport by walking the server list that servers() builds
 * from host and port. For each server it builds a fresh SSLContext from options, then connects,
 * handshakes and wraps the socket as the inner TSocket.
 */
package ElnoBex;

import java.io.IOException;
import java.util.List;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * TLS transport: a JDK SSLSocket made with the connection's SslOptions, wrapped in libthrift's
 * TSocket. Timeout (seconds) bounds connect and reads. A host that is a server list is tried
 * server by server.
 */
public class SslTransport extends Transport
{
    private final String host;
    private final int port;
    private final ConnectionSettings settings;
    private final LogSink logSink;
    private final SslOptions options;

    public SslTransport(String host, int port, ConnectionSettings settings, LogSink logSink, SslOptions options)
    {
        this.host = host;
        this.port = port;
        this.settings = settings;
        this.logSink = logSink;
        this.options = options;
    }

    public void open() throws TTransportException
    {
        // Timeout is in seconds, so 30 becomes 30000 ms; the default 0 lets connect and reads wait
        // without limit.
        int timeout = settings.getInt("Timeout", 0) * 1000;
        List<String[]> servers = servers(host, String.valueOf(port), settings);
        // The loop has no bound of its own: it ends by return or throw, and continue happens only
        // while another entry exists, so get(i) stays in range.
        for ( int i = 0; ; i++)
        {
            String[] server = servers.get(i);
            SSLSocket socket = null;
            try
            {
                socket = (SSLSocket)options.createContext().getSocketFactory().createSocket();
                SSLParameters params = socket.getSSLParameters();
                // HTTPS endpoint identification makes the handshake reject a certificate whose
                // name does not match server[0].
                params.setEndpointIdentificationAlgorithm("HTTPS");
                socket.setSSLParameters(params);
                socket.connect(new java.net.InetSocketAddress(server[0], Integer.parseInt(server[1])), timeout);
                socket.setSoTimeout(timeout);
                socket.startHandshake();
                if ( logSink != null)
                    logSink.log(3, LogCategory.CONNECTION, "TLS session established with " + server[0] + ":" + server[1] + " (" + socket.getSession().getProtocol() + ").");
                inner = new TSocket(socket);
                return;
            }
            catch ( IOException ex)
            {
                // A server that can't be reached passes the connection to the next one.
                if ( socket != null && !socket.isConnected() && i + 1 < servers.size())
                    continue;
                // A socket that connected but failed in the handshake is closed here and not
                // retried against other servers.
                if ( socket != null)
                {
                    try { socket.close(); } catch ( IOException closeEx) { }
                }
                throw new TransportException("TLS connection to " + server[0] + ":" + server[1] + " failed: " + ex.getMessage(), ex);
            }
            catch ( Exception ex)
            {
                // Other failures, such as key store or certificate errors from createContext or a
                // non-numeric port, end the attempt at once without trying the remaining servers.
                throw new TransportException("TLS settings could not be applied: " + ex.getMessage(), ex);
            }
        }
    }
}
