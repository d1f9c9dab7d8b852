// Stand-in for Azure AD (Microsoft identity platform) client credentials at
// login.microsoftonline.com: POST /{tenant}/oauth2/v2.0/token (scope "<resource>/.default") and the
// v1 POST /{tenant}/oauth2/token (resource, e.g. the management endpoint
// https://management.core.windows.net/ the service-principal provider asks for). It checks the
// client id and secret the stand-in was started with (-Dstandin.clientId, -Dstandin.clientSecret)
// and answers a random access token for the asked audience, valid for an hour; the workspace token
// API takes the tokens it issued.
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AzureAd {
    static final String HOST = "login.microsoftonline.com";
    static final String MANAGEMENT = "https://management.core.windows.net/";
    private static final long LIFETIME_SECONDS = 3599;

    private record Issued(String audience, long expiresAt) {
    }

    private final String clientId = System.getProperty("standin.clientId", "standin-client-id");
    private final String clientSecret = System.getProperty("standin.clientSecret", "standin-client-secret");
    private final Map<String, Issued> issued = new ConcurrentHashMap<>();

    AzureAd(StandIn standIn) {
        standIn.route(HOST, "/", Rest.wrap(this::token));
    }

    /**
     * An access token for the audience (a resource such as Workspace.DATABRICKS_APP), as a user's
     * sign-in would give one; for the AzureAD scheme, whose token comes from outside the driver.
     */
    public String issue(String audience) {
        String token = Rest.randomToken("eyJ0eXAiOiJKV1Qi.", 32);
        issued.put(token, new Issued(audience, System.currentTimeMillis() + LIFETIME_SECONDS * 1000));
        return token;
    }

    /** The audience of a live token issued here, else null. */
    String audienceOf(String token) {
        Issued i = token == null ? null : issued.get(token);
        return i == null || i.expiresAt() < System.currentTimeMillis() ? null : i.audience();
    }

    private void token(HttpExchange ex) throws Exception {
        Matcher m = Pattern.compile("/([^/]+)/oauth2/(v2\\.0/)?token").matcher(ex.getRequestURI().getPath());
        if (!m.matches() || !"POST".equals(ex.getRequestMethod())) {
            Rest.send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String tenant = m.group(1);
        boolean v2 = m.group(2) != null;
        Map<String, String> form = Rest.form(new String(Rest.body(ex), StandardCharsets.UTF_8));
        String audience = v2 ? form.get("scope") : form.get("resource");
        if (!"client_credentials".equals(form.get("grant_type"))) {
            error(ex, 400, "unsupported_grant_type", 70003, "The app requested an unsupported grant type '" + form.get("grant_type") + "'.");
        } else if (form.get("client_id") == null) {
            error(ex, 400, "invalid_request", 900144, "The request body must contain the following parameter: 'client_id'.");
        } else if (!clientId.equals(form.get("client_id"))) {
            error(ex, 400, "unauthorized_client", 700016, "Application with identifier '" + form.get("client_id")
                    + "' was not found in the directory '" + tenant + "'.");
        } else if (!clientSecret.equals(form.get("client_secret"))) {
            error(ex, 401, "invalid_client", 7000215, "Invalid client secret provided. Ensure the secret being sent in the request is the client secret value, not the client secret ID, for a secret added to app '"
                    + clientId + "'.");
        } else if (audience == null) {
            error(ex, 400, "invalid_request", 900144, "The request body must contain the following parameter: '" + (v2 ? "scope" : "resource") + "'.");
        } else if (v2 && !audience.endsWith("/.default")) {
            error(ex, 400, "invalid_scope", 1002012, "The provided value for scope " + audience
                    + " is not valid. Client credential flows must have a scope value with /.default suffixed to the resource identifier (application ID URI).");
        } else {
            String token = issue(v2 ? audience.substring(0, audience.length() - "/.default".length()) : audience);
            long now = System.currentTimeMillis() / 1000;
            Rest.json(ex, 200, v2
                    ? Rest.obj("token_type", "Bearer", "expires_in", LIFETIME_SECONDS, "ext_expires_in", LIFETIME_SECONDS, "access_token", token)
                    : Rest.obj("token_type", "Bearer", "expires_in", String.valueOf(LIFETIME_SECONDS), "ext_expires_in", String.valueOf(LIFETIME_SECONDS),
                            "expires_on", String.valueOf(now + LIFETIME_SECONDS), "not_before", String.valueOf(now),
                            "resource", audience, "access_token", token));
        }
    }

    private static void error(HttpExchange ex, int status, String error, int code, String description) throws Exception {
        Rest.json(ex, status, Rest.obj("error", error, "error_description", "AADSTS" + code + ": " + description,
                "error_codes", Rest.arr(List.of(code)), "timestamp", java.time.Instant.now().toString()));
    }
}
