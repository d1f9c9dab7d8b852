/*
 * Authenticates with the SASL PLAIN mechanism by having the JDK's Sasl factory build the client.
 * Its callback handler answers the name and password prompts with the values given to the
 * constructor.
 */
package ElnoBex;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * SASL PLAIN (PLAIN and LDAP auth schemes): the JDK's PLAIN client with the user and password.
 */
public class PlainSaslClient extends SaslClientSupport
{
    private final String user;
    private final String password;

    public PlainSaslClient(String user, String password)
    {
        this.user = user;
        this.password = password;
    }

    public String getMechanismName()
    {
        return "PLAIN";
    }

    protected SaslClient create() throws SaslException
    {
        // The three nulls are the authorization id, protocol and server name, and properties is
        // inherited from SaslClientSupport. Callbacks of any other kind are left unanswered.
        return Sasl.createSaslClient(new String[] { "PLAIN" }, null, null, null, properties, callbacks ->
        {
            for ( Callback cb : callbacks)
            {
                // Each password prompt gets its own char array from toCharArray.
                if ( cb instanceof NameCallback)
                    ((NameCallback)cb).setName(user);
                else
                if ( cb instanceof PasswordCallback)
                    ((PasswordCallback)cb).setPassword(password.toCharArray());
            }
        });
    }
}
