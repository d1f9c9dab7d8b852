package cdata.jdbc.databricks;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import standin.StandIn;

/**
 * Starts the stand-in endpoint (standin.StandIn, HTTPS on 127.0.0.1:443) once for the whole test
 * run and stops it at the end. The truststore is set before the first TLS connection.
 */
public class StandInExtension implements BeforeAllCallback {
    public static final String TOKEN = "dapi-standin-token";
    /** The stand-in's address (-Dstandin.address, else 127.0.0.1), which its certificate names. */
    public static final String SERVER = System.getProperty("standin.address", "127.0.0.1");
    public static final String URL = "jdbc:databricks:Server=" + SERVER + ";HTTPPath=sql/protocolv1/o/1/0101-000000-stub;";

    private static StandIn standIn;

    /** The running stand-in. */
    public static StandIn standIn() {
        return standIn;
    }

    @Override
    public void beforeAll(ExtensionContext context) {
        context.getRoot().getStore(ExtensionContext.Namespace.GLOBAL).getOrComputeIfAbsent(StandIn.class, k -> {
            try {
                standIn = StandIn.start(TOKEN);
            } catch (Exception ex) {
                throw new IllegalStateException("The stand-in did not start", ex);
            }
            System.setProperty("javax.net.ssl.trustStore", standIn.truststore().toString());
            System.setProperty("javax.net.ssl.trustStorePassword", StandIn.STORE_PASSWORD);
            // The JDK's default TLS context (HTTP clients of earlier tests) was made without the truststore.
            try {
                javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
                tls.init(null, null, null);
                javax.net.ssl.SSLContext.setDefault(tls);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            return (ExtensionContext.Store.CloseableResource) standIn::stop;
        });
    }
}
