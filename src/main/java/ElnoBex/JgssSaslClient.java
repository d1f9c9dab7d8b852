package ElnoBex;

import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * SASL GSSAPI (Kerberos, UseJGSS) with the credentials the JVM's own Java GSS set-up provides
 * (JAAS configuration, ticket cache). The service principal is KerberosSPN
 * ("service/host[@REALM]"), by default hive/&lt;Server&gt;.
 */
public class JgssSaslClient extends SaslClientSupport
{
    protected final ConnectionContext context;
    private boolean clientMode = true;

    public JgssSaslClient(ConnectionContext context)
    {
        this.context = context;
    }

    public void setClientMode(boolean clientMode)
    {
        this.clientMode = clientMode;
    }

    public String getMechanismName()
    {
        return "GSSAPI";
    }

    /** Service and host of the server principal. */
    protected String[] servicePrincipal()
    {
        String spn = context.getProperty("KerberosSPN");
        if ( spn == null || spn.isEmpty())
            return new String[] { "hive", context.getProperty("Server") };
        int at = spn.indexOf('@');
        String name = at < 0 ? spn : spn.substring(0, at);
        int slash = name.indexOf('/');
        return slash < 0 ? new String[] { "hive", name } : new String[] { name.substring(0, slash), name.substring(slash + 1) };
    }

    protected SaslClient create() throws SaslException
    {
        if ( !clientMode)
            throw new SaslException("The Kerberos SASL mechanism is only available as a client.");
        String[] spn = servicePrincipal();
        return Sasl.createSaslClient(new String[] { "GSSAPI" }, null, spn[0], spn[1], properties, null);
    }
}
