/*
 * Runs an in-process SSH server with a generated host key, a password check that counts login
 * attempts and port forwarding allowed, plus a plain socket as the tunnel target. The transport is
 * opened first with a wrong fingerprint, then with the server's real one; the login count shows
 * that a mismatch stops the connection before any password is sent.
 */
package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SSH tunnel of the binary transport, against an in-process SSH server (Apache MINA SSHD). */
class SshTransportTest {

    @Test
    void fingerprintIsCheckedBeforeThePasswordIsSent(@TempDir Path dir) throws Exception {
        AtomicInteger logins = new AtomicInteger();
        SshServer sshd = SshServer.setUpDefaultServer();
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey"));
        sshd.setKeyPairProvider(keys);
        sshd.setPasswordAuthenticator((user, password, session) -> {
            logins.incrementAndGet();
            return "pw".equals(password);
        });
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        // Port 0 lets the server pick a free port, read back with getPort.
        sshd.setPort(0);
        sshd.start();
        try (ServerSocket target = new ServerSocket(0)) {
            // The real fingerprint is computed from the key pair the provider generated.
            String real = KeyUtils.getFingerPrint(keys.loadKeys(null).iterator().next().getPublic());
            // The wrong fingerprint must come first: the count of 0 asserted for it would fail
            // after a real login.
            for (String fingerprint : new String[] { "SHA256:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA", real }) {
                ConnectionSettings settings = new ConnectionSettings(new SettingsScope("ssh"), true);
                settings.put("SSHServer", "127.0.0.1");
                settings.put("SSHPort", String.valueOf(sshd.getPort()));
                settings.put("SSHUser", "user");
                settings.put("SSHPassword", "pw");
                settings.put("SSHServerFingerPrint", fingerprint);
                settings.put("Timeout", "10");
                SshTransport transport = new SshTransport("127.0.0.1", target.getLocalPort(), settings, null);
                if (fingerprint.equals(real)) {
                    transport.open();
                    assertTrue(transport.isOpen());
                    transport.close();
                    // Exactly one password attempt reached the server, for the successful open.
                    assertEquals(1, logins.get());
                } else {
                    TransportException ex = assertThrows(TransportException.class, transport::open);
                    assertTrue(ex.getMessage().contains("does not match SSHServerFingerPrint"), ex.getMessage());
                    assertEquals(0, logins.get());
                }
            }
        } finally {
            sshd.stop();
        }
    }
}
