// Stand-in for the Databricks workspace host the driver talks to: one HTTPS server on
// 127.0.0.1:443 with a self-signed certificate it makes at start. Any POST without a more
// specific route is the SQL endpoint (HiveServer2 Thrift over HTTP, answered by SqlEndpoint over
// an embedded H2 database). REST stand-ins (DBFS, token API, Jobs, cloud storage) are added with
// route(host, pathPrefix, handler): Workspace (DBFS, token API, Jobs), AzureAd, AzureBlob and S3,
// whose host names it writes to <dir>/hosts (for -Djdk.net.hosts.file) and puts in the certificate.
package standin;

import ElnoBex.CliService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TMemoryInputTransport;

public final class StandIn {
    public static final String STORE_PASSWORD = "changeit";
    /** Names the certificate is always made for; the host names of the routes are added. */
    /** The loopback address to listen on (-Dstandin.address; parallel runs each take their own). */
    static final String ADDRESS = System.getProperty("standin.address", "127.0.0.1");
    static final String SAN = "dns:localhost,ip:" + ADDRESS;

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger unavailable = new AtomicInteger();
    private final List<Object[]> routes = new ArrayList<>();
    private final List<Object> services = new ArrayList<>();
    private final SqlEndpoint sql;
    private final Path dir;

    private StandIn(int port, Path dir, String token) throws Exception {
        this.dir = dir;
        tokens.add(token);
        sql = new SqlEndpoint();
        Files.createDirectories(dir);
        AzureAd azureAd = new AzureAd(this);
        services.addAll(List.of(azureAd, new AzureBlob(this, dir), new S3(this, dir), new Workspace(this, dir, azureAd)));
        List<String> names = new ArrayList<>(List.of("localhost"));
        StringBuilder san = new StringBuilder(SAN);
        for (Object[] r : routes) {
            if (r[0] != null && !names.contains((String) r[0])) {
                names.add((String) r[0]);
                san.append(",dns:").append(r[0]);
            }
        }
        Files.writeString(hostsFile(), ADDRESS + " " + String.join(" ", names) + "\n");
        server = HttpsServer.create(new InetSocketAddress(ADDRESS, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(dir, san.toString())));
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        CloudFetch.base = "https://" + ADDRESS + ":" + port;
        route(null, CloudFetch.PREFIX, CloudFetch::serve);
    }

    /** Starts the stand-in; the folder receives keystore.p12 and truststore.p12. */
    public static StandIn start(int port, Path dir, String token) throws Exception {
        StandIn s = new StandIn(port, dir, token);
        s.server.start();
        return s;
    }

    public static StandIn start(String token) throws Exception {
        return start(443, defaultDir(), token);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        sql.close();
    }

    public Path truststore() {
        return dir.resolve("truststore.p12");
    }

    /** A connection to the stand-in's H2 database, for tests that seed it. */
    public java.sql.Connection database() throws java.sql.SQLException {
        return java.sql.DriverManager.getConnection(SqlEndpoint.H2_URL, "sa", "");
    }

    /** For -Djdk.net.hosts.file: maps localhost and the cloud host names served here to 127.0.0.1. */
    public Path hostsFile() {
        return dir.resolve("hosts");
    }

    /** The REST stand-in of the given class (Workspace, AzureAd, AzureBlob, S3). */
    public <T> T service(Class<T> type) {
        return services.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /** Test hook: the next n requests to the SQL endpoint answer 503, as a cluster or warehouse that is not running. */
    public void unavailable(int n) {
        unavailable.set(n);
    }

    /** Test hook: every open SQL session is forgotten (a restarted cluster); later calls on it find an invalid handle. */
    public void dropSessions() {
        sql.dropSessions();
    }

    /** Tokens the stand-in accepts (Basic password or Bearer token). */
    public Set<String> tokens() {
        return tokens;
    }

    /** Adds a handler for requests whose Host (null: any) and path prefix match, before the SQL endpoint. */
    public synchronized void route(String host, String pathPrefix, HttpHandler handler) {
        routes.add(new Object[] {host, pathPrefix, handler});
    }

    static Path defaultDir() {
        return Path.of(System.getProperty("standin.dir", "target/standin")).toAbsolutePath();
    }

    public static void main(String[] args) throws Exception {
        String token = args.length > 0 ? args[0] : System.getProperty("standin.token", "dapi-standin-token");
        StandIn s = start(token);
        System.out.println("Stand-in listening on https://" + ADDRESS + ":443 (token " + token + ")");
        System.out.println("Truststore: -Djavax.net.ssl.trustStore=" + s.truststore()
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD + " -Djdk.net.hosts.file=" + s.hostsFile());
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            HttpHandler target = null;
            synchronized (this) {
                for (Object[] r : routes) {
                    if ((r[0] == null || ((String) r[0]).equalsIgnoreCase(host)) && path.startsWith((String) r[1])) {
                        target = (HttpHandler) r[2];
                        break;
                    }
                }
            }
            if (target != null) {
                target.handle(ex);
            } else if ("POST".equals(ex.getRequestMethod())) {
                thrift(ex);
            } else {
                reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            try {
                reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** The Thrift endpoint: one TBinaryProtocol message in the request body, the reply in the response body. */
    private void thrift(HttpExchange ex) throws Exception {
        int status = authorize(ex.getRequestHeaders().getFirst("Authorization"));
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (status == 200 && unavailable.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            reply(ex, 503, "text/plain", "Service Unavailable: the cluster is starting".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (status != 200) {
            reply(ex, status, "text/plain", (status == 401 ? "Unauthorized" : "Invalid access token.").getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CliService.Processor<SqlEndpoint> processor = new CliService.Processor<>(sql);
        processor.process(new TBinaryProtocol(new TMemoryInputTransport(body)),
                new TBinaryProtocol(new TIOStreamTransport(out)));
        reply(ex, 200, "application/x-thrift", out.toByteArray());
    }

    /** 200 for a known token, 401 without credentials, 403 for an unknown token. */
    int authorize(String header) {
        if (header == null) {
            return 401;
        }
        String token = null;
        if (header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            token = pair.substring(pair.indexOf(':') + 1);
        } else if (header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = header.substring(7).trim();
        }
        return token == null ? 401 : tokens.contains(token) ? 200 : 403;
    }

    static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Makes (once per folder and name list) a self-signed key pair and a truststore holding its certificate. */
    private static SSLContext sslContext(Path dir, String san) throws Exception {
        Files.createDirectories(dir);
        Path keystore = dir.resolve("keystore.p12");
        Path marker = dir.resolve("san.txt");
        if (!Files.exists(keystore) || !Files.exists(marker) || !Files.readString(marker).equals(san)) {
            for (String f : new String[] {"keystore.p12", "truststore.p12", "standin.cer"}) {
                Files.deleteIfExists(dir.resolve(f));
            }
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=" + san, "-keystore", keystore.toString(),
                    "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool("-exportcert", "-alias", "standin", "-keystore", keystore.toString(), "-storepass", STORE_PASSWORD,
                    "-file", dir.resolve("standin.cer").toString());
            keytool("-importcert", "-noprompt", "-alias", "standin", "-file", dir.resolve("standin.cer").toString(),
                    "-keystore", dir.resolve("truststore.p12").toString(), "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD);
            Files.writeString(marker, san);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + out);
        }
    }
}
