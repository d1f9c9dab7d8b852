package ElnoBex;

/**
 * Turns an Azure AD OAuth access token into a Databricks personal access token, and deletes that
 * token again. Azure sign-in comes with issue 7.
 */
public class OAuthTokenProvider
{
    private final ConnectionContext context;
    private final String server;
    private final String accessToken;
    private final int expiresInSeconds;

    public OAuthTokenProvider(ConnectionContext context, String server, String accessToken, int expiresInSeconds)
    {
        this.context = context;
        this.server = server;
        this.accessToken = accessToken;
        this.expiresInSeconds = expiresInSeconds;
    }

    public String createDatabricksToken() throws Exception
    {
        throw new UnsupportedOperationException("AuthScheme AzureAD comes with issue 7 (Azure sign-in).");
    }

    public void deleteToken() throws Exception
    {
        throw new UnsupportedOperationException("AuthScheme AzureAD comes with issue 7 (Azure sign-in).");
    }
}
