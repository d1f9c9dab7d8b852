/*
 * Logs in to Kerberos through JAAS with a configuration built in memory from the connection
 * properties, then caches the resulting subject. Creating the SASL client and evaluating each
 * challenge both run inside Subject.doAs, so the GSSAPI mechanism works with that subject's
 * credentials. The login happens lazily, on the first create or evaluateChallenge call.
 */
package ElnoBex;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * SASL GSSAPI (Kerberos) that logs in itself with the JDK's Krb5LoginModule: the principal
 * KerberosUser (else User) from KerberosKeytabFile, else from KerberosTicketCache (or the default
 * cache). Every step of the exchange runs as the logged-in subject.
 */
public class KerberosSaslClient extends JgssSaslClient
{
    private Subject subject;

    public KerberosSaslClient(ConnectionContext context)
    {
        super(context);
    }

    private Subject login() throws SaslException
    {
        // The cached subject is reused for the life of this instance; a failed login leaves it
        // null, so the next call tries again.
        if ( subject != null)
            return subject;
        final Map<String, String> options = new HashMap<String, String>();
        String principal = context.getProperty("KerberosUser");
        if ( principal == null || principal.isEmpty())
            principal = context.getProperty("User");
        // When both KerberosUser and User are empty, no principal option is passed to the login
        // module.
        if ( principal != null && !principal.isEmpty())
            options.put("principal", principal);
        String keytab = context.getProperty("KerberosKeytabFile");
        if ( keytab != null && !keytab.isEmpty())
        {
            options.put("useKeyTab", "true");
            options.put("keyTab", keytab);
            options.put("storeKey", "true");
            // Without prompting, a keytab that can't be used fails the login instead of asking for
            // input; the callback handler passed at 1109 is null anyway.
            options.put("doNotPrompt", "true");
        } else
        {
            options.put("useTicketCache", "true");
            options.put("doNotPrompt", "true");
            String cache = context.getProperty("KerberosTicketCache");
            // KerberosTicketCache replaces the default cache location only when it is set.
            if ( cache != null && !cache.isEmpty())
                options.put("ticketCache", cache);
        }
        // Answers every application name with the same single REQUIRED Krb5LoginModule entry, so
        // the "thrift" name below needs no external JAAS file.
        Configuration config = new Configuration()
        {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name)
            {
                return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
            }
        };
        try
        {
            LoginContext lc = new LoginContext("thrift", new Subject(), null, config);
            lc.login();
            subject = lc.getSubject();
            return subject;
        }
        catch ( LoginException ex)
        {
            throw new SaslException("Kerberos login failed: " + ex.getMessage(), ex);
        }
    }

    private <T> T asSubject(PrivilegedExceptionAction<T> action) throws SaslException
    {
        try
        {
            return Subject.doAs(login(), action);
        }
        catch ( PrivilegedActionException ex)
        {
            // Unwraps the action's exception and passes a SaslException on unchanged, so callers
            // see the mechanism's own error.
            Exception cause = ex.getException();
            throw cause instanceof SaslException ? (SaslException)cause : new SaslException(cause.getMessage(), cause);
        }
    }

    protected SaslClient create() throws SaslException
    {
        // The parent's create is called inside doAs, so the GSSAPI client is built under the
        // logged-in subject.
        return asSubject(() -> KerberosSaslClient.super.create());
    }

    public byte[] evaluateChallenge(final byte[] challenge) throws SaslException
    {
        // Each token of the exchange is evaluated as the subject too, not only the creation step.
        return asSubject(() -> client().evaluateChallenge(challenge));
    }
}
