package ElnoBex;

import java.io.IOException;
import javax.net.ssl.SSLSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * TLS transport: a JDK SSLSocket made with the connection's SslOptions, wrapped in libthrift's
 * TSocket. Timeout (seconds) bounds connect and reads.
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
        int timeout = settings.getInt("Timeout", 0) * 1000;
        try
        {
            SSLSocket socket = (SSLSocket)options.createContext().getSocketFactory().createSocket();
            socket.connect(new java.net.InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            socket.startHandshake();
            if ( logSink != null)
                logSink.log(3, LogCategory.CONNECTION, "TLS session established with " + host + ":" + port + " (" + socket.getSession().getProtocol() + ").");
            inner = new TSocket(socket);
        }
        catch ( IOException ex)
        {
            throw new TransportException("TLS connection to " + host + ":" + port + " failed: " + ex.getMessage(), ex);
        }
        catch ( Exception ex)
        {
            throw new TransportException("TLS settings could not be applied: " + ex.getMessage(), ex);
        }
    }
}
