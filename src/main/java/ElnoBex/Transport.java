package ElnoBex;

import java.util.ArrayList;
import java.util.List;
import org.apache.thrift.TConfiguration;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Base of the driver's transports: a libthrift TTransport that, once opened, passes its I/O to
 * the libthrift transport the subclass made (the inner transport).
 */
public abstract class Transport extends TTransport
{
    protected TTransport inner;
    private final TConfiguration configuration = new TConfiguration();
    /** Kept for the transports that read client certificates from the connection. */
    protected CertificateProvider certificateProvider;

    public void setCertificateProvider(CertificateProvider provider)
    {
        this.certificateProvider = provider;
    }

    /**
     * The servers to try, in order, as {host, port} pairs. A host that is a comma list (the server
     * list FailoverHosts or ZooKeeper discovery leave in the settings) takes its ports from the
     * parallel comma list in the settings' port; a single host, or lists of unequal length, take
     * port.
     */
    protected static List<String[]> servers(String host, String port, ConnectionSettings settings)
    {
        String[] hosts = host.split(",");
        String[] ports = settings.get("port") == null ? new String[0] : settings.get("port").split(",");
        List<String[]> servers = new ArrayList<String[]>();
        for ( int i = 0; i < hosts.length; i++)
            servers.add(new String[] { hosts[i].trim(), hosts.length > 1 && ports.length == hosts.length ? ports[i].trim() : port });
        return servers;
    }

    public boolean isOpen()
    {
        return inner != null && inner.isOpen();
    }

    public void close()
    {
        if ( inner != null)
            inner.close();
        inner = null;
    }

    protected TTransport opened() throws TTransportException
    {
        if ( inner == null)
            throw new TransportException("The transport is not open.", null);
        return inner;
    }

    public int read(byte[] buf, int off, int len) throws TTransportException
    {
        return opened().read(buf, off, len);
    }

    public void write(byte[] buf, int off, int len) throws TTransportException
    {
        opened().write(buf, off, len);
    }

    public void flush() throws TTransportException
    {
        opened().flush();
    }

    public TConfiguration getConfiguration()
    {
        return inner != null ? inner.getConfiguration() : configuration;
    }

    public void updateKnownMessageSize(long size) throws TTransportException
    {
        if ( inner != null)
            inner.updateKnownMessageSize(size);
    }

    public void checkReadBytesAvailable(long numBytes) throws TTransportException
    {
        if ( inner != null)
            inner.checkReadBytesAvailable(numBytes);
    }
}
