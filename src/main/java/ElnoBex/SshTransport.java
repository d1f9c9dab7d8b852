package ElnoBex;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * Binary transport through an SSH tunnel (JSch): logs in to SSHServer:SSHPort as SSHUser with
 * SSHPassword, or with the private key file SSHClientCert (SSHAuthMode PUBLIC_KEY, passphrase
 * SSHClientCertPassword); checks SSHServerFingerPrint, when given, before logging in; forwards a
 * local port to host:port and connects through it, with TLS (SslOptions of the settings'
 * SSLClientCert*) when UseSSL is true. A host that is a server list is tried server by server.
 */
public class SshTransport extends Transport
{
    private final String host;
    private final int port;
    private final ConnectionSettings settings;
    private final LogSink logSink;
    private Session session;

    public SshTransport(String host, int port, ConnectionSettings settings, LogSink logSink)
    {
        this.host = host;
        this.port = port;
        this.settings = settings;
        this.logSink = logSink;
    }

    public void open() throws TTransportException
    {
        int timeout = settings.getInt("Timeout", 0) * 1000;
        List<String[]> servers = servers(host, String.valueOf(port), settings);
        String[] server = servers.get(0);
        try
        {
            JSch jsch = new JSch();
            String key = settings.get("SSHClientCert");
            if ( "PUBLIC_KEY".equalsIgnoreCase(settings.get("SSHAuthMode", "")) || (key != null && !key.isEmpty()))
                jsch.addIdentity(key, settings.get("SSHClientCertPassword"));
            session = jsch.getSession(settings.get("SSHUser"), settings.get("SSHServer"), settings.getInt("SSHPort", 22));
            if ( settings.get("SSHPassword") != null)
                session.setPassword(settings.get("SSHPassword"));
            // A given fingerprint is checked in the key exchange, before the password or key is sent.
            String expected = settings.get("SSHServerFingerPrint");
            boolean pinned = expected != null && !expected.isEmpty();
            FingerPrintCheck check = new FingerPrintCheck(jsch, expected);
            if ( pinned)
                session.setHostKeyRepository(check);
            session.setConfig("StrictHostKeyChecking", pinned ? "yes" : "no");
            try
            {
                session.connect(timeout);
            }
            catch ( JSchException ex)
            {
                if ( check.actual != null && !check.matches())
                    throw new TransportException("The SSH server fingerprint " + check.actual + " does not match SSHServerFingerPrint.", null);
                throw ex;
            }
            // Of a server list, the first server that the SSH server can reach gets the tunnel.
            for ( int i = 1; i < servers.size() && !reachable(server, timeout); i++)
                server = servers.get(i);
            int target = Integer.parseInt(server[1]);
            int localPort = session.setPortForwardingL("127.0.0.1", 0, server[0], target);
            if ( logSink != null)
                logSink.log(3, LogCategory.CONNECTION, "SSH tunnel via " + settings.get("SSHServer") + " to " + server[0] + ":" + target + " on local port " + localPort + ".");
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress("127.0.0.1", localPort), timeout);
            socket.setSoTimeout(timeout);
            if ( "true".equalsIgnoreCase(settings.get("UseSSL")))
            {
                SslOptions ssl = new SslOptions(server[0], target);
                ssl.configure(settings::get);
                SSLSocket tls = (SSLSocket)ssl.createContext().getSocketFactory().createSocket(socket, server[0], target, true);
                SSLParameters params = tls.getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                tls.setSSLParameters(params);
                tls.startHandshake();
                socket = tls;
            }
            inner = new TSocket(socket);
        }
        catch ( TransportException ex)
        {
            close();
            throw ex;
        }
        catch ( JSchException | IOException ex)
        {
            close();
            throw new TransportException("SSH tunnel to " + server[0] + ":" + server[1] + " failed: " + ex.getMessage(), ex);
        }
        catch ( Exception ex)
        {
            close();
            throw new TransportException("TLS over the SSH tunnel failed: " + ex.getMessage(), ex);
        }
    }

    /** True when the SSH server can open a connection to server (a direct-tcpip channel, closed at once). */
    private boolean reachable(String[] server, int timeout)
    {
        try
        {
            Channel probe = session.getStreamForwarder(server[0], Integer.parseInt(server[1]));
            probe.connect(timeout);
            probe.disconnect();
            return true;
        }
        catch ( JSchException ex)
        {
            return false;
        }
    }

    /** Host keys of one fingerprint, SSHServerFingerPrint (with or without colons); any other key is refused. */
    private static class FingerPrintCheck implements HostKeyRepository
    {
        private final JSch jsch;
        private final String expected;
        private String actual;

        FingerPrintCheck(JSch jsch, String expected)
        {
            this.jsch = jsch;
            this.expected = expected;
        }

        boolean matches()
        {
            return expected.replace(":", "").equalsIgnoreCase(actual.replace(":", "")) || expected.equalsIgnoreCase(actual);
        }

        public int check(String host, byte[] key)
        {
            try
            {
                actual = new HostKey(host, key).getFingerPrint(jsch);
            }
            catch ( JSchException ex)
            {
                return NOT_INCLUDED;
            }
            return matches() ? OK : NOT_INCLUDED;
        }

        public void add(HostKey hostkey, UserInfo ui) { }
        public void remove(String host, String type) { }
        public void remove(String host, String type, byte[] key) { }
        public String getKnownHostsRepositoryID() { return null; }
        public HostKey[] getHostKey() { return new HostKey[0]; }
        public HostKey[] getHostKey(String host, String type) { return new HostKey[0]; }
    }

    public void close()
    {
        super.close();
        if ( session != null)
            session.disconnect();
        session = null;
    }
}
