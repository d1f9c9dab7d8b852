package ElnoBex;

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
