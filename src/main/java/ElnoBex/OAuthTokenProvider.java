/*
 * Exchanges an OAuth access token for a Databricks personal access token and later revokes that
 * token. createDatabricksToken posts to the workspace token/create endpoint with the OAuth token
 * as bearer and keeps the returned token and its id in fields. deleteToken posts that id to
 * token/delete, signed with the personal token, then clears both fields. Both calls build their
 * request through newRequest, which takes HTTP settings from the connection context. deleteToken
 * does nothing until a token has been created.
 */
package ElnoBex;

import java.util.ArrayList;

/**
 * Turns an Azure AD OAuth access token into a Databricks personal access token through the
 * workspace's token API, and deletes that token again.
 */
public class OAuthTokenProvider
{
    private final ConnectionContext context;
    private final String server;
    private final String accessToken;
    private final int expiresInSeconds;

    private String personalAccessToken;
    private String tokenId;

    public OAuthTokenProvider(ConnectionContext context, String server, String accessToken, int expiresInSeconds)
    {
        this.context = context;
        this.server = server;
        this.accessToken = accessToken;
        this.expiresInSeconds = expiresInSeconds;
    }

    /**
     * token/create on the workspace, signed with the OAuth access token; the token and its id are
     * kept for deleteToken.
     */
    public String createDatabricksToken() throws Exception
    {
        // Checked before any request, so an empty token fails with a configuration error and no
        // HTTP call is made.
        if (StringUtils.isEmpty(accessToken))
            throw new ConfigurationException("[AzureAD]", "The connection property OAuthAccessToken cannot be empty");
        log(3, "Begin to create Databricks personal access token");

        HttpRequest httpReq = newRequest("/api/2.0/token/create", accessToken);
        httpReq.setMaskSecrets(true);
        // token_value is the response field that holds the new token, so it is added to the
        // request's list of masked response fields.
        httpReq.getMaskedResponseFields().add("token_value");
        HttpCall client = new HttpCall(httpReq, false);
        // The token lifetime is expiresInSeconds; with 3600 the body starts {"lifetime_seconds":
        // 3600, ...}.
        client.setBody("{\"lifetime_seconds\": " + expiresInSeconds + ", "
                + "\"comment\": \"This token is created by Azure AD OAuth\"}");

        String jsonResponse = new ResponseReader().execute(client);
        JsonParser parser = new JsonParser(new ParserFactory().create());
        parser.parse(jsonResponse, "/json");
        ArrayList objects = parser.getResults();
        for (int i = 0; i < objects.size(); i++) {
            JsonObject item = (JsonObject) objects.get(i);
            // Only the first result that gives a token is taken, while personalAccessToken is
            // still empty, and its id is taken with it.
            if (StringUtils.isEmpty(personalAccessToken)) {
                personalAccessToken = item.getString("token_value");
                tokenId = item.getString("token_info_token_id");
            }
        }
        if (StringUtils.isEmpty(personalAccessToken))
            throw new DataContextException("[AzureAD]", "Failed to create Databricks personal access token");
        return personalAccessToken;
    }

    /**
     * token/delete of the token createDatabricksToken made, signed with that token.
     */
    public void deleteToken() throws Exception
    {
        // No id means no token was created, or it was already deleted, so nothing is sent.
        if (StringUtils.isEmpty(tokenId))
            return;
        HttpCall client = new HttpCall(newRequest("/api/2.0/token/delete", personalAccessToken), false);
        client.setBody("{\"token_id\":\"" + tokenId + "\"}");
        String jsonResponse = new ResponseReader().execute(client);
        log(3, "Response of token delete request: " + jsonResponse);
        // Clearing both fields makes a repeated deleteToken return at once.
        personalAccessToken = null;
        tokenId = null;
    }

    private HttpRequest newRequest(String path, String bearer)
    {
        JsonObject options = JsonFactory.create();
        ConnectionStringParser.applySettings(options, context);
        HttpRequest httpReq = new HttpRequest(options, context.getLogSink());
        httpReq.setUrl("https://" + server + path);
        httpReq.setAuthorization("Bearer " + bearer);
        httpReq.setContentType("application/json");
        return httpReq;
    }

    private void log(int level, String message)
    {
        if (context != null && context.getLogSink() != null)
            context.getLogSink().log(level, "[AzureAD]", message);
    }
}
