package ElnoBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpConnectTimeoutException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.apache.thrift.transport.TTransportException;

/**
 * Thrift over HTTP(S) on the JDK's HTTP client: each flush POSTs the buffered message to the
 * endpoint URL and the response body is what the client then reads. Basic authentication with the
 * settings' user and password, the UserAgent, Timeout (seconds), proxy (ProxyServer, ProxyPort,
 * ProxyUser, ProxyPassword, ProxyAutoDetect) and TLS (SslOptions) settings are applied. Clients
 * with the same connectionpoolkey share one HTTP client and its connection pool. An HTTP error
 * status fails the call with a TransportException caused by an InvalidSessionException that
 * carries the status code. A host part that is a comma list (the server list FailoverHosts or
 * ZooKeeper discovery leave in the settings, with the parallel port list) is tried host by host:
 * a host that can't be reached passes the request to the next, and the first that answers is kept.
 */
public class HttpTransport extends Transport
{
    private final String url;
    private final List<String> endpoints = new ArrayList<String>();
    private int current;
    private final ConnectionSettings settings;
    private final ConnectionContext context;
    private HttpClient client;
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private byte[] response = new byte[0];
    private int responsePos;

    public HttpTransport(String url, ConnectionSettings settings, ConnectionContext context)
    {
        this.url = url;
        this.settings = settings;
        this.context = context;
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart) < 0 ? url.length() : url.indexOf('/', hostStart);
        String authority = url.substring(hostStart, pathStart);
        int colon = authority.lastIndexOf(':');
        for ( String[] server : servers(colon < 0 ? authority : authority.substring(0, colon), colon < 0 ? null : authority.substring(colon + 1), settings))
            endpoints.add(url.substring(0, hostStart) + server[0] + (server[1] == null ? "" : ":" + server[1]) + url.substring(pathStart));
    }

    /** A setting from the bag, else the connection property of that name. */
    private String setting(String name)
    {
        String value = settings.get(name);
        if ( (value == null || value.isEmpty()) && context != null)
            value = context.getProperty(name);
        return value == null || value.isEmpty() ? null : value;
    }

    private int timeoutSeconds()
    {
        try
        {
            return setting("Timeout") == null ? 0 : Integer.parseInt(setting("Timeout").trim());
        }
        catch ( NumberFormatException ex)
        {
            return 0;
        }
    }

    public boolean isOpen()
    {
        return client != null;
    }

    public void open() throws TTransportException
    {
        if ( client != null)
            return;
        String poolKey = setting("connectionpoolkey");
        try
        {
            client = HttpCall.client(poolKey == null ? null : poolKey + "|thrift", clientBuilder(), this::setting);
        }
        catch ( RuntimeException ex)
        {
            throw new TransportException("Could not set up the HTTP connection: " + ex.getMessage(), ex);
        }
    }

    /** HTTP/1.1 with the TLS settings (SslOptions); HttpCall.client adds the timeout and proxy. */
    private HttpClient.Builder clientBuilder()
    {
        HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1);
        if ( url.regionMatches(true, 0, "https:", 0, 6))
        {
            URI uri = URI.create(endpoints.get(current));
            SslOptions ssl = new SslOptions(uri.getHost(), uri.getPort() < 0 ? 443 : uri.getPort());
            if ( context != null)
                ssl.configure(context::getProperty);
            try
            {
                builder.sslContext(ssl.createContext());
            }
            catch ( Exception ex)
            {
                throw new IllegalStateException(ex.getMessage(), ex);
            }
        }
        return builder;
    }

    public void close()
    {
        client = null;
        request.reset();
        response = new byte[0];
        responsePos = 0;
    }

    public int read(byte[] buf, int off, int len) throws TTransportException
    {
        int n = Math.min(len, response.length - responsePos);
        if ( n <= 0)
            throw new TransportException("No more data available.", null);
        System.arraycopy(response, responsePos, buf, off, n);
        responsePos += n;
        return n;
    }

    public void write(byte[] buf, int off, int len) throws TTransportException
    {
        request.write(buf, off, len);
    }

    public void flush() throws TTransportException
    {
        if ( client == null)
            open();
        byte[] body = request.toByteArray();
        request.reset();
        HttpResponse<byte[]> resp = send(body, current);
        if ( resp.statusCode() != 200)
        {
            String text = new String(resp.body(), StandardCharsets.UTF_8).trim();
            String message = "HTTP Response code: " + resp.statusCode() + (text.isEmpty() ? "" : ", " + text);
            throw new TransportException(message, new InvalidSessionException(String.valueOf(resp.statusCode()), message));
        }
        response = resp.body();
        responsePos = 0;
    }

    /** POSTs the message to the endpoint at index, and on to the next ones while a host can't be reached. */
    private HttpResponse<byte[]> send(byte[] body, int index) throws TTransportException
    {
        String url = endpoints.get(index);
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(url))
            .header("Content-Type", "application/x-thrift")
            .header("Accept", "application/x-thrift")
            .POST(HttpRequest.BodyPublishers.ofByteArray(body));
        String userAgent = setting("UserAgent");
        if ( userAgent != null)
            req.header("User-Agent", userAgent);
        String user = setting("user");
        String password = setting("password");
        if ( user != null || password != null)
        {
            String pair = (user == null ? "" : user) + ":" + (password == null ? "" : password);
            req.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
        }
        int timeout = timeoutSeconds();
        if ( timeout > 0)
            req.timeout(Duration.ofSeconds(timeout));
        try
        {
            HttpResponse<byte[]> resp = client.send(req.build(), HttpResponse.BodyHandlers.ofByteArray());
            current = index;
            return resp;
        }
        catch ( IOException ex)
        {
            if ( index + 1 < endpoints.size() && (ex instanceof ConnectException || ex instanceof HttpConnectTimeoutException))
                return send(body, index + 1);
            throw new TransportException("HTTP request to " + url + " failed: " + ex.getMessage(), ex);
        }
        catch ( InterruptedException ex)
        {
            Thread.currentThread().interrupt();
            throw new TransportException("HTTP request to " + url + " was interrupted.", ex);
        }
    }

    public byte[] getBuffer()
    {
        return response;
    }

    public int getBufferPosition()
    {
        return responsePos;
    }

    public int getBytesRemainingInBuffer()
    {
        return response.length - responsePos;
    }

    public void consumeBuffer(int len)
    {
        responsePos += len;
    }
}
