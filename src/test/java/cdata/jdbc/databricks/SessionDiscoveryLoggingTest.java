package cdata.jdbc.databricks;

import static org.junit.jupiter.api.Assertions.*;

import ElnoBex.ConnectionLogger;
import ElnoBex.ConnectionSettings;
import ElnoBex.DriverLoggerFactory;
import ElnoBex.SettingsScope;
import ElnoBex.SocketTransport;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** ZooKeeper discovery and FailoverHosts, session recovery, 503 and AsyncQueryTimeout, and logging. */
@ExtendWith(StandInExtension.class)
class SessionDiscoveryLoggingTest {
    /**
     * URL already ends with ';', so appending Token gives a complete property list that each test
     * extends with ';Name=value'.
     */
    static final String PAT = StandInExtension.URL + "Token=" + StandInExtension.TOKEN;
    /** A loopback address where nothing listens on 443. */
    static final String DEAD = "127.0.0.254";

    /**
     * Fails the test if the query returns no row, otherwise gives the first column of the first
     * row as an int; the ResultSet is closed by try-with-resources.
     */
    static int value(Connection c, String sql) throws SQLException {
        try (ResultSet rs = c.createStatement().executeQuery(sql)) {
            assertTrue(rs.next());
            return rs.getInt(1);
        }
    }

    @Test
    void zooKeeperDiscoveryAndFailoverHosts(@TempDir Path dir) throws Exception {
        // The temp dir holds both the snapshot and the transaction log, with a tick time of 2000
        // ms.
        ZooKeeperServer server = new ZooKeeperServer(dir.toFile(), dir.toFile(), 2000);
        // Port 0 lets the OS choose a free port, read back through getLocalPort to build the
        // ensemble string; at most 10 connections are allowed from one client address.
        ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress(StandInExtension.SERVER, 0), 10);
        factory.startup(server);
        String ensemble = StandInExtension.SERVER + ":" + factory.getLocalPort();
        try (ZooKeeper zk = new ZooKeeper(ensemble, 5000, e -> { })) {
            // HiveServer2's two ways of registering: serverUri=host:port in the node name, or host and port in its data.
            zk.create("/hs2", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
            // Ephemeral nodes vanish when zk's session closes, so these registrations exist only
            // inside this try block.
            zk.create("/hs2/serverUri=" + DEAD + ":443;version=3.1.3;sequence=0000000001", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
            zk.create("/hs2/serverUri=" + StandInExtension.SERVER + ":443;version=3.1.3;sequence=0000000002", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
            zk.create("/data", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
            // This node holds its registration as semicolon-separated properties (host, port, http
            // transport mode) in its data rather than in its name.
            zk.create("/data/hs2_1", ("hive.server2.thrift.bind.host=" + StandInExtension.SERVER + ";hive.server2.thrift.port=443;hive.server2.transport.mode=http").getBytes(),
                    ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
            // The configured Server (port 443) and FailoverHosts make the ensemble; the servers found there are used instead.
            String dead = PAT.replace("Server=" + StandInExtension.SERVER, "Server=" + DEAD);
            // Each namespace gets its own connection, and both must answer the query.
            for (String namespace : new String[] {"hs2", "data"}) {
                try (Connection c = DriverManager.getConnection(dead + ";UseZooKeeperDiscovery=true;ZooKeeperNamespace=" + namespace + ";FailoverHosts=" + ensemble)) {
                    assertEquals(1, value(c, "SELECT 1 AS one"));
                }
            }
            // Without discovery FailoverHosts are tried after the configured server.
            try (Connection c = DriverManager.getConnection(dead + ";FailoverHosts=" + StandInExtension.SERVER + ":443")) {
                assertEquals(2, value(c, "SELECT 2 AS two"));
            }
        } finally {
            // Runs even when an assertion fails, so the port and the data directory are released.
            factory.shutdown();
            server.shutdown();
        }
    }

    @Test
    void serverListOnABinaryTransport() throws Exception {
        // FailoverHosts leave server and port as parallel lists; the socket transport opens the first server that accepts.
        try (ServerSocket up = new ServerSocket(0, 1, InetAddress.getByName(StandInExtension.SERVER))) {
            ConnectionSettings settings = new ConnectionSettings(new SettingsScope("thrift"), true);
            settings.put("port", up.getLocalPort() + "," + up.getLocalPort());
            SocketTransport transport = new SocketTransport(DEAD + "," + StandInExtension.SERVER, 10000, settings);
            // A backlog of 1 is enough because the kernel completes the handshake; accept() is
            // never called on the listener.
            transport.open();
            assertTrue(transport.isOpen());
            transport.close();
        }
    }

    @Test
    void invalidSessionReopened503RetriedAndAsyncQueryTimeout() throws Exception {
        // H2-style alias that maps sleep in the default schema to Thread.sleep, so SELECT
        // sleep(3000) can stall a query on the server side.
        try (Connection db = StandInExtension.standIn().database(); Statement s = db.createStatement()) {
            s.execute("CREATE ALIAS IF NOT EXISTS \"default\".sleep FOR 'java.lang.Thread.sleep'");
        }
        try (Connection c = DriverManager.getConnection(PAT + ";ConnectRetryWaitTime=1")) {
            // Dropping sessions after connecting makes the next query meet an invalid session;
            // getting 3 back shows it was reopened.
            StandInExtension.standIn().dropSessions();
            assertEquals(3, value(c, "SELECT 3 AS three"));
            // The statement, closing the session and reopening it all get 503: wait, then the statement again.
            StandInExtension.standIn().unavailable(3);
            assertEquals(4, value(c, "SELECT 4 AS four"));
        }
        // These two 503s hit the requests made while the connection is opened, so connecting
        // itself must retry.
        StandInExtension.standIn().unavailable(2);
        try (Connection c = DriverManager.getConnection(PAT + ";ConnectRetryWaitTime=1")) {
            assertEquals(5, value(c, "SELECT 5 AS five"));
        }
        StandInExtension.standIn().unavailable(1);
        // Without ConnectRetryWaitTime a single 503 while connecting already ends in an
        // SQLException, whose message must carry the cluster hint.
        SQLException down = assertThrows(SQLException.class, () -> DriverManager.getConnection(PAT));
        assertTrue(down.getMessage().contains("Please ensure your Databricks Cluster is running"), down.getMessage());
        try (Connection c = DriverManager.getConnection(PAT + ";AsyncQueryTimeout=1")) {
            // AsyncQueryTimeout=1 must cut the 3000 ms sleep short and fail with the timeout
            // message instead of waiting.
            SQLException slow = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT sleep(3000)"));
            assertTrue(slow.getMessage().contains("Performing operation timeout"), slow.getMessage());
        }
    }

    @Test
    void logfileAtVerbosityWithMaskedProperties(@TempDir Path dir) throws Exception {
        Path verbose = dir.resolve("verbose.log");
        Path quiet = dir.resolve("quiet.log");
        // Password and the ProxyPassword nested inside Other share the value pw1, so one absence
        // check on pw1 covers both kinds of masking.
        try (Connection c = DriverManager.getConnection(PAT + ";Logfile=" + verbose + ";Verbosity=2;Password=pw1;Other=\"ProxyPassword=pw1;KeepAlive=true\"")) {
            assertEquals(1, value(c, "SELECT 1 AS one"));
            // The data layer's logger writes to the connection's log at its Verbosity.
            ConnectionLogger logger = (ConnectionLogger) DriverLoggerFactory.getLogger(ElnoBex.DatabricksDriver.class);
            // At Verbosity=2 the warning must appear with {} filled in, while the info line must
            // not.
            logger.warn("warned {} times", 1);
            logger.info("informed");
        }
        // Read after the connection is closed, so everything the connection logged is in the file.
        String text = Files.readString(verbose);
        assertTrue(text.contains("Connection Property: token = ********"), text);
        assertTrue(text.contains("Connection Property: other = ProxyPassword=********;KeepAlive=true"), text);
        assertFalse(text.contains(StandInExtension.TOKEN) || text.contains("pw1") || text.contains("Connection Property: password"), text);
        assertTrue(text.contains("Executing Query: SELECT 1") && text.contains("WARN: warned 1 times"), text);
        assertFalse(text.contains("informed"), text);
        try (Connection c = DriverManager.getConnection(PAT + ";Logfile=" + quiet + ";Verbosity=1")) {
            assertEquals(1, value(c, "SELECT 1 AS one"));
        }
        // At Verbosity=1 the query text is left out of the log.
        assertFalse(Files.readString(quiet).contains("Executing Query"));
    }

    @Test
    void librariesLogToTheLogfile(@TempDir Path dir) throws Exception {
        // ZooKeeper's client logs through SLF4J; nothing listens at the ensemble, so discovery gives up after ZooKeeperTimeout.
        Path log = dir.resolve("zk.log");
        String dead = PAT.replace("Server=" + StandInExtension.SERVER, "Server=" + DEAD);
        // FailoverHosts is the ensemble and points at DEAD:1, where nothing listens, so the
        // ZooKeeper client never connects and ZooKeeperTimeout=1 bounds the wait.
        assertThrows(SQLException.class, () -> DriverManager.getConnection(dead + ";Logfile=" + log
                + ";Verbosity=3;UseZooKeeperDiscovery=true;ZooKeeperNamespace=hs2;ZooKeeperTimeout=1;FailoverHosts=" + DEAD + ":1"));
        String text = Files.readString(log);
        // (?s) lets .* span lines; the match needs a "[Connection: …]" prefix, a tab, then
        // ZooKeeper's INFO line, showing that library output reaches the connection's log at
        // Verbosity=3.
        assertTrue(text.matches("(?s).*\\[Connection: [^\t]*]\tINFO: Initiating client connection.*"), text);
    }
}
