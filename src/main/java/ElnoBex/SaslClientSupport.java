/*
 * Builds the JDK SASL client only when a call first needs it, so properties put into the shared
 * map before then reach create(). Every SaslClient call then goes to that one cached client. Calls
 * that only report state (isComplete, getNegotiatedProperty, dispose) never force creation, and
 * before creation they answer as if nothing had been negotiated.
 */
package ElnoBex;

import java.util.HashMap;
import java.util.Map;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * Base of the driver's SASL clients: the JDK client of the mechanism is made on first use, with
 * the properties (e.g. the QOP) set until then, and does the work.
 */
public abstract class SaslClientSupport implements SaslClient
{
    /**
     * Filled by setProperty and read by a subclass's create(). Once create() has returned a client
     * it is not called again, so later entries do not reach that client.
     */
    protected final Map<String, Object> properties = new HashMap<String, Object>();
    private SaslClient client;

    protected abstract SaslClient create() throws SaslException;

    public void setProperty(String name, Object value)
    {
        properties.put(name, value);
    }

    protected SaslClient client() throws SaslException
    {
        // A null from create() leaves the field null, so the next call tries create() again; each
        // failed attempt is reported by the SaslException below.
        if ( client == null)
            client = create();
        if ( client == null)
            throw new SaslException("No SASL client is available for " + getMechanismName() + ".");
        return client;
    }

    public boolean hasInitialResponse()
    {
        try
        {
            return client().hasInitialResponse();
        }
        catch ( SaslException ex)
        {
            // hasInitialResponse declares no checked exceptions, so a failure to create the client
            // is thrown unchecked.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    public byte[] evaluateChallenge(byte[] challenge) throws SaslException
    {
        return client().evaluateChallenge(challenge);
    }

    public boolean isComplete()
    {
        return client != null && client.isComplete();
    }

    public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException
    {
        return client().unwrap(incoming, offset, len);
    }

    public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException
    {
        return client().wrap(outgoing, offset, len);
    }

    public Object getNegotiatedProperty(String propName)
    {
        return client == null ? null : client.getNegotiatedProperty(propName);
    }

    public void dispose() throws SaslException
    {
        if ( client != null)
            client.dispose();
    }
}
