/*
 * Builds a JDK SSLContext from four connection properties. configure reads them, either from a
 * ConnectionContext or from any name-to-value lookup, and createContext turns them into client key
 * managers and server trust managers. configure must run before createContext: until then all four
 * fields are null, which yields a context with the JVM's default key and trust managers. Host and
 * port are only stored for callers to read back; they play no part in building the context.
 */
package ElnoBex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of a connection to host:port. SSLServerCert: empty trusts what the JVM trusts
 * (javax.net.ssl.trustStore), "*" trusts any server, otherwise a PEM/DER certificate file or PEM
 * text is the only trusted certificate. SSLClientCert: a PKCS12 (PFXFILE) or JKS (JKSFILE) key
 * store file presented to the server, opened with SSLClientCertPassword.
 */
public class SslOptions
{
    private final String host;
    private final int port;
    private String serverCert;
    private String clientCert;
    private String clientCertType;
    private String clientCertPassword;

    public SslOptions(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public void configure(ConnectionContext context)
    {
        configure(context::getProperty);
    }

    public void configure(java.util.function.UnaryOperator<String> context)
    {
        serverCert = context.apply("SSLServerCert");
        clientCert = context.apply("SSLClientCert");
        clientCertType = context.apply("SSLClientCertType");
        clientCertPassword = context.apply("SSLClientCertPassword");
    }

    public SSLContext createContext() throws Exception
    {
        SSLContext ctx = SSLContext.getInstance("TLS");
        // A null key or trust manager array makes SSLContext.init fall back to the installed
        // defaults, and the null SecureRandom picks the default source.
        ctx.init(keyManagers(), trustManagers(), null);
        return ctx;
    }

    private KeyManager[] keyManagers() throws Exception
    {
        // With no client certificate, null is returned and the context presents none.
        if ( clientCert == null || clientCert.isEmpty())
            return null;
        // Any type beginning with JKS (in any case, e.g. "jksfile" becomes "JKSFILE") selects JKS;
        // "PFXFILE", null or anything else selects PKCS12.
        String type = clientCertType != null && clientCertType.toUpperCase().startsWith("JKS") ? "JKS" : "PKCS12";
        // A missing password becomes an empty one, and the same password opens the store and
        // unlocks its keys in kmf.init, so both must share it.
        char[] pw = clientCertPassword == null ? new char[0] : clientCertPassword.toCharArray();
        KeyStore ks = KeyStore.getInstance(type);
        try (InputStream in = Files.newInputStream(Path.of(clientCert)))
        {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        return kmf.getKeyManagers();
    }

    private TrustManager[] trustManagers() throws Exception
    {
        // Null here makes createContext use the JVM's default trust store.
        if ( serverCert == null || serverCert.isEmpty())
            return null;
        // The checks below return without throwing, so any server chain is accepted, and no
        // issuers are advertised.
        if ( serverCert.equals("*"))
            return new TrustManager[] { new X509TrustManager()
            {
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType)
                {
                }

                public X509Certificate[] getAcceptedIssuers()
                {
                    return new X509Certificate[0];
                }
            } };
        // A value containing "-----BEGIN" is taken as inline PEM text; otherwise it is a path to a
        // PEM or DER file.
        byte[] data = serverCert.contains("-----BEGIN") ? serverCert.getBytes(StandardCharsets.US_ASCII) : Files.readAllBytes(Path.of(serverCert));
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty in-memory store, which must happen before entries can
        // be set.
        ks.load(null, null);
        int i = 0;
        // Every certificate in the data (a bundle or chain) is stored as server0, server1, … and
        // each becomes a trusted anchor.
        for ( Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data)))
            ks.setCertificateEntry("server" + (i++), cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        return tmf.getTrustManagers();
    }
}
