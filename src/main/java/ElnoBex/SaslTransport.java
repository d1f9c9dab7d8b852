package ElnoBex;

import javax.security.sasl.Sasl;
import org.apache.thrift.transport.TSaslClientTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * SASL over a binary transport: libthrift's TSaslClientTransport (the Thrift SASL framing and
 * negotiation) with one of the driver's SASL clients. A failed negotiation is a HandshakeException.
 */
public class SaslTransport extends Transport
{
    private final Transport base;
    private final SaslClientSupport client;

    public SaslTransport(Transport base, SaslClientSupport client)
    {
        this.base = base;
        this.client = client;
    }

    /** Quality of protection asked for: "auth", "auth-int" or "auth-conf" (comma-separated by preference). */
    public void setQop(String qop)
    {
        client.setProperty(Sasl.QOP, qop);
    }

    public void open() throws TTransportException
    {
        if ( !base.isOpen())
            base.open();
        TSaslClientTransport sasl = new TSaslClientTransport(client, base);
        try
        {
            sasl.open();
        }
        catch ( TTransportException ex)
        {
            base.close();
            throw new HandshakeException("SASL negotiation (" + client.getMechanismName() + ") failed: " + ex.getMessage(), ex);
        }
        inner = sasl;
    }

    public void close()
    {
        super.close();
        base.close();
    }
}
