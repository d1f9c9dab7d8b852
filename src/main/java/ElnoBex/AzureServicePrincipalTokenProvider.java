/*
 * Obtains an Azure Databricks personal access token for a service principal and can revoke it
 * again. createDatabricksToken asks the Microsoft login endpoint for two client-credential tokens,
 * one through the v2.0 endpoint with a fixed scope and one through the v1 endpoint for the
 * management resource. It then posts both to the workspace token/create API and keeps the returned
 * token and its id, which deleteToken later uses. Each request builds its HTTP options and log
 * sink from the connection context, so setContext must come before any request.
 */
package ElnoBex;

import java.util.ArrayList;

public class AzureServicePrincipalTokenProvider {

	private ConnectionContext context;
	private String workspaceHost;
	private String tenantId;
	private String clientId;
	private String clientSecret;
	private String subscriptionId;
	private String resourceGroup;
	private String workspaceName;
	/**
	 * Sent unchanged as lifetime_seconds when the token is created.
	 */
	private int lifetimeSeconds;

	/**
	 * Set by the latest requestPersonalAccessToken call; deleteToken sends both, so it must come
	 * after a token was created.
	 */
	private String personalAccessToken;
	private String tokenId;

	public AzureServicePrincipalTokenProvider(String workspaceHost,
		String tenantId, String clientId, String clientSecret,
		String subscriptionId, String resourceGroup, String workspaceName,
		int lifetime) throws Exception {
		this.workspaceHost = workspaceHost;
		this.tenantId = tenantId;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.subscriptionId = subscriptionId;
		this.resourceGroup = resourceGroup;
		this.workspaceName = workspaceName;
		this.lifetimeSeconds = lifetime;
		
		// The checks run in order and the first empty value stops construction with a
		// configuration error; workspaceHost and lifetime are not checked.
		if (StringUtils.isEmpty(this.tenantId))
			throw new ConfigurationException("[AzureServicePrincipal]", "The connection property AzureTenantId cannot be empty");
		if (StringUtils.isEmpty(this.clientId))
			throw new ConfigurationException("[AzureServicePrincipal]", "The connection property AzureClientId cannot be empty");
		if (StringUtils.isEmpty(this.clientSecret))
			throw new ConfigurationException("[AzureServicePrincipal]", "The connection property AzureClientSecret cannot be empty");
		if (StringUtils.isEmpty(this.subscriptionId))
			throw new ConfigurationException("[AzureServicePrincipal]", "The connection property AzureSubscriptionId cannot be empty");
		if (StringUtils.isEmpty(this.resourceGroup))
			throw new ConfigurationException("[AzureServicePrincipal]", "The connection property AzureResourceGroup cannot be empty");
		if (StringUtils.isEmpty(this.workspaceName))
			throw new ConfigurationException("[AzureServicePrincipal]", "The connection property AzureWorkspace cannot be empty");
	}

	/**
	 * The request methods read options and the log sink from this context without a null check, so
	 * it must be set before any of them run.
	 */
	public void setContext(ConnectionContext sp) {
		this.context = sp;
	}

	/**
	 * The personal token needs both earlier tokens, so the two login requests run first; an
	 * exception from any step stops the later ones.
	 */
	public String createDatabricksToken() throws FeedException {
		String aadAccessToken = requestAadAccessToken();
		String mgmtAccessToken = requestManagementAccessToken();
		return requestPersonalAccessToken(aadAccessToken, mgmtAccessToken);
	}
	
	/**
	 * Revokes the last created token by posting its id, using the token itself as the bearer
	 * credential; the response body is only logged.
	 */
	public void deleteToken() throws FeedException
	{
	    JsonObject options = JsonFactory.create();
				
	    ConnectionStringParser.applySettings(options, context);
		HttpRequest httpReq = new HttpRequest(options, context.getLogSink());
		httpReq.setUrl("https://" + workspaceHost + "/api/2.0/token/delete");
		httpReq.setAuthorization("Bearer " + personalAccessToken);
		httpReq.setContentType("application/json");
		
		HttpCall client = new HttpCall(httpReq, false);
		client.setBody("{\"token_id\":\"" + tokenId + "\"}");
		ResponseReader reader = new ResponseReader();
		String jsonResponse = reader.execute(client);
		logMessage(3, "Response of token delete request: " + jsonResponse);
	}

	// Sends a request to create an Azure AD access token
	public String requestAadAccessToken() throws FeedException {
		logMessage(3, "Begin to create Azure AD access token");

	    JsonObject options = JsonFactory.create();

	    ConnectionStringParser.applySettings(options, context);

		HttpRequest httpReq = new HttpRequest(options, context.getLogSink());
		// The body is form-encoded, and the client secret in the request and access_token in the
		// response are marked for masking.
		httpReq.setUrlEncoded(true);
		httpReq.setMaskSecrets(true);
		httpReq.getMaskedRequestFields().add("client_secret");
		httpReq.getMaskedResponseFields().add("access_token");
		httpReq.setUrl("https://login.microsoftonline.com/" + tenantId + "/oauth2/v2.0/token");
		httpReq.setContentType("application/x-www-form-urlencoded");
		
		HttpCall client = new HttpCall(httpReq, false);
		
		client.addParameter("client_id", clientId);
		client.addParameter("client_secret", clientSecret);
		client.addParameter("scope", "2ff814a6-3304-4ab8-85cb-cd0e6f879c1d/.default");
		client.addParameter("grant_type", "client_credentials");
		
		ResponseReader reader = new ResponseReader();
		String jsonResponse = reader.execute(client);

		JsonParser parser = new JsonParser(new ParserFactory().create());
		parser.parse(jsonResponse, "/json");
		ArrayList objects = parser.getResults();
		
		// The first parsed JSON object with a non-empty access_token wins; if none has one, the
		// call throws.
		for (int i = 0 ; i < objects.size() ; i++) {
			String accessToken = ((JsonObject)objects.get(i)).getString("access_token");
			if (!StringUtils.isEmpty(accessToken))
				return accessToken;
		}
        throw new FeedException("[AzureServicePrincipal]", "Failed to create access token");
	}
	
	// Sends a request to create a management access token
	public String requestManagementAccessToken() throws FeedException {
		logMessage(3, "Begin to create Azure AD management endpoint access token");

	    JsonObject options = JsonFactory.create();

	    ConnectionStringParser.applySettings(options, context);
		HttpRequest httpReq = new HttpRequest(options, context.getLogSink());
		httpReq.setUrlEncoded(true);
		httpReq.setMaskSecrets(true);
		httpReq.getMaskedRequestFields().add("client_secret");
		httpReq.getMaskedResponseFields().add("access_token");
		// The v1 endpoint takes a resource parameter where the v2.0 request used a scope.
		httpReq.setUrl("https://login.microsoftonline.com/" + tenantId + "/oauth2/token");
		httpReq.setContentType("application/x-www-form-urlencoded");
		
		HttpCall client = new HttpCall(httpReq, false);
		
		client.addParameter("client_id", clientId);
		client.addParameter("client_secret", clientSecret);
		client.addParameter("resource", "https://management.core.windows.net/");
		client.addParameter("grant_type", "client_credentials");
		
		ResponseReader reader = new ResponseReader();
		String jsonResponse = reader.execute(client);

		JsonParser parser = new JsonParser(new ParserFactory().create());
		parser.parse(jsonResponse, "/json");
		ArrayList objects = parser.getResults();
		
		for (int i = 0 ; i < objects.size() ; i++) {
			String accessToken = ((JsonObject)objects.get(i)).getString("access_token");
			if (!StringUtils.isEmpty(accessToken))
				return accessToken;
		}

		throw new FeedException("[AzureServicePrincipal]", "Failed to create Azure AD access token");
	}

	// Sends a request to create a Databricks personal access token
	public String requestPersonalAccessToken(String aadAccessToken, String mgmtAccessToken) throws FeedException
	{
		logMessage(3, "Begin to create Databricks personal access token");

	    JsonObject options = JsonFactory.create();
				
	    ConnectionStringParser.applySettings(options, context);

		HttpRequest httpReq = new HttpRequest(options, context.getLogSink());
		httpReq.setMaskSecrets(true);
		// Both token headers and the returned token_value are marked for masking.
		httpReq.getMaskedRequestFields().add("Authorization");
		httpReq.getMaskedRequestFields().add("X-Databricks-Azure-SP-Management-Token");
		httpReq.getMaskedResponseFields().add("token_value");
		httpReq.setUrl("https://" + workspaceHost + "/api/2.0/token/create");
		// The login token authenticates the call, and the management token and workspace resource
		// id go in extra headers; e.g. subscription s, group g and workspace w give
		// /subscriptions/s/resourceGroups/g/providers/Microsoft.Databricks/workspaces/w.
		httpReq.setAuthorization("Bearer " + aadAccessToken);
		httpReq.addHeader("X-Databricks-Azure-SP-Management-Token", mgmtAccessToken);
		httpReq.addHeader("X-Databricks-Azure-Workspace-Resource-Id", 
				StringUtils.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Databricks/workspaces/{2}",
						new String[] { subscriptionId, resourceGroup, workspaceName }));
		httpReq.setContentType("application/json");
		
		HttpCall client = new HttpCall(httpReq, false);
		client.setBody("{\"lifetime_seconds\": " + lifetimeSeconds + ", " +
				 "\"comment\": \"This token is created by Azure Service Principal\"}");

		ResponseReader reader = new ResponseReader();
		String jsonResponse = reader.execute(client);
		JsonParser parser = new JsonParser(new ParserFactory().create());
		parser.parse(jsonResponse, "/json");
		ArrayList objects = parser.getResults();
		
		// Token and id are cleared first, then taken from the first objects that carry them, so a
		// repeated call returns and stores the newly created token.
		personalAccessToken = null;
		tokenId = null;
		for (int i = 0 ; i < objects.size() ; i++) {
			String fetchedToken = ((JsonObject)objects.get(i)).getString("token_value");
			String fetchedId = ((JsonObject)objects.get(i)).getString("token_info_token_id");
			if (personalAccessToken == null && !StringUtils.isEmpty(fetchedToken))
				personalAccessToken = fetchedToken;
			if (tokenId == null && !StringUtils.isEmpty(fetchedId))
				tokenId = fetchedId;
		}

		// Only a missing token fails the call; a missing id leaves tokenId null.
		if (StringUtils.isEmpty(personalAccessToken))
			throw new FeedException("[AzureServicePrincipal]", "Failed to create Databricks personal access token");
		return personalAccessToken;
	}

	/**
	 * Logs only when both a context and its log sink are present.
	 */
	private void logMessage(int level, String message) {
		if (context != null && context.getLogSink() != null)
			context.getLogSink().log(level, "[AzureServicePrincipal]", message);
	}
}
