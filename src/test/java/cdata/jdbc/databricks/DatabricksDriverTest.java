/*
 * Tests the driver class itself: URL acceptance, the property registry behind getPropertyInfo, the
 * information tables, the runtime-key calls, and how URL text, Properties and defaults merge into
 * a connection's settings. Connections are unwrapped to ProviderConnection so that getProperty can
 * show the merged values under lower-case keys. SI carries the settings connect needs to open a
 * session at the endpoint, so URL tests add only what they probe.
 */
package cdata.jdbc.databricks;

import ElnoBex.ConnectionStringBuilder;
import ElnoBex.ConnectionStringParser;
import ElnoBex.ProviderConnection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

@ExtendWith(StandInExtension.class)
class DatabricksDriverTest {
    /** Settings that reach the stand-in endpoint, which connect now opens a session with. */
    private static final String SI = "Server=" + StandInExtension.SERVER + ";HTTPPath=sql/protocolv1/o/1/0101-000000-stub;Token=" + StandInExtension.TOKEN;

    private static Driver driver() throws SQLException {
        // DriverManager returns the registered driver that accepts this bare prefix.
        return DriverManager.getDriver("jdbc:databricks:");
    }

    private static ProviderConnection open(String url, Properties info) throws SQLException {
        // unwrap exposes the driver's own connection type, whose getProperty reads the merged
        // settings by lower-case name.
        return DriverManager.getConnection(url, info).unwrap(ProviderConnection.class);
    }

    /**
     * Reads alternating key and value arguments; an odd count indexes past the end and throws.
     */
    private static Properties props(String... kv) {
        Properties p = new Properties();
        for (int i = 0; i < kv.length; i += 2) {
            p.setProperty(kv[i], kv[i + 1]);
        }
        return p;
    }

    @Test
    void driverManagerFindsTheDriver() throws Exception {
        Driver d = driver();
        assertInstanceOf(DatabricksDriver.class, d);
    }

    @Test
    void acceptsUrl() throws Exception {
        Driver d = driver();
        assertTrue(d.acceptsURL("jdbc:databricks:Server=h"));
        // Prefix matching ignores case and accepts extra leading prefixes such as sync:. A null
        // URL returns false instead of throwing.
        assertTrue(d.acceptsURL("JDBC:CData:Databricks:Server=h"));
        assertTrue(d.acceptsURL("sync:jdbc:databricks:Server=h"));
        assertFalse(d.acceptsURL("jdbc:mysql://h/db"));
        assertFalse(d.acceptsURL(null));
        // With this system property set, the short jdbc:databricks: form is refused and only the
        // longer prefixed form passes. The finally block clears it so other tests see the default.
        System.setProperty("cdata.jdbc.useCDataPrefixOnly", "true");
        try {
            assertFalse(d.acceptsURL("jdbc:databricks:Server=h"));
            assertTrue(d.acceptsURL("jdbc:cdata:databricks:Server=h"));
        } finally {
            System.clearProperty("cdata.jdbc.useCDataPrefixOnly");
        }
    }

    @Test
    void propertyInfoFromUrlPropertiesAndDefaults() throws Exception {
        // The URL's Server and Token win over the Properties' server, while httppath, given only
        // as a property, fills HTTPPath; property keys match regardless of case.
        DriverPropertyInfo[] rows = driver().getPropertyInfo("jdbc:databricks:Server=urlhost;Token=t1",
                props("server", "prophost", "httppath", "/sql/1"));
        // There are 96 rows, the same count as the visible registry rows in registryRows, with
        // AuthScheme first.
        assertEquals(96, rows.length);
        Map<String, DriverPropertyInfo> byName = new Hashtable<>();
        Set<String> required = new TreeSet<>();
        for (DriverPropertyInfo row : rows) {
            byName.put(row.name, row);
            if (row.required) {
                required.add(row.name);
            }
        }
        assertEquals("AuthScheme", rows[0].name);
        assertEquals("urlhost", byName.get("Server").value);
        assertEquals("t1", byName.get("Token").value);
        assertEquals("/sql/1", byName.get("HTTPPath").value);
        // Catalog is set nowhere, so it takes its default, hive_metastore, and has no list of
        // choices.
        assertEquals("hive_metastore", byName.get("Catalog").value);
        // Exactly these four rows are flagged as required.
        assertEquals(Set.of("AzureTenant", "HTTPPath", "Server", "Token"), required);
        assertEquals(List.of("PersonalAccessToken", "Basic", "AzureServicePrincipal", "AzureAD"), Arrays.asList(byName.get("AuthScheme").choices));
        assertNull(byName.get("Catalog").choices);
    }

    @Test
    void registryRows() {
        // false returns only the visible rows and true adds the hidden ones, 96 of 234 in all.
        // Each row has 18 fields, index 8 holds the visible flag as "true" or "false", and
        // Password is a hidden row.
        List<String[]> visible = DatabricksDriver.getPropertyInfo("jdbc", false);
        List<String[]> all = DatabricksDriver.getPropertyInfo("jdbc", true);
        assertEquals(96, visible.size());
        assertEquals(234, all.size());
        assertEquals(18, all.get(0).length);
        assertTrue(visible.stream().allMatch(r -> r[8].equals("true")));
        assertTrue(all.stream().anyMatch(r -> r[0].equals("Password") && r[8].equals("false")));
    }

    @Test
    void information() {
        // The "jdbc" table carries the version, data source and license text. "Sync" drops License
        // and adds cache and sync entries.
        Hashtable plain = DatabricksDriver.getInformation("jdbc");
        assertEquals("23.0", plain.get("Version"));
        assertEquals("Databricks", plain.get("Datasource"));
        assertEquals("No valid license", plain.get("License"));
        assertFalse(plain.containsKey("PreferredCacheOptions"));
        Hashtable sync = DatabricksDriver.getInformation("Sync");
        assertTrue(sync.containsKey("PreferredCacheOptions"));
        assertTrue(sync.containsKey("DataSyncVersion"));
        assertFalse(sync.containsKey("License"));
    }

    @Test
    void runtimeKeyIsAlwaysRefused() throws Exception {
        try {
            // setRTK stores the key and connect copies it into the rtk property, yet checkRTK
            // still returns false. After setting null, the key reads back as "".
            DatabricksDriver.setRTK("SOMEKEY");
            assertEquals("SOMEKEY", DatabricksDriver.getRTK());
            assertFalse(DatabricksDriver.checkRTK("SOMEKEY"));
            assertEquals("SOMEKEY", open("jdbc:databricks:" + SI, new Properties()).getProperty("rtk"));
        } finally {
            DatabricksDriver.setRTK(null);
        }
        assertEquals("", DatabricksDriver.getRTK());
        assertFalse(DatabricksDriver.checkRTK(""));
    }

    @Test
    void unknownPropertyIsRefused() {
        // Unknown keys fail whether they come from the URL or from Properties. The message names
        // the key lower-cased, with underscores and spaces removed, so No_Such Thing becomes
        // nosuchthing.
        SQLException e = assertThrows(SQLException.class, () -> open("jdbc:databricks:Server=h;Bogus=1", new Properties()));
        assertTrue(e.getMessage().contains("bogus"), e.getMessage());
        e = assertThrows(SQLException.class, () -> open("jdbc:databricks:Server=h", props("No_Such Thing", "x")));
        assertTrue(e.getMessage().contains("nosuchthing"), e.getMessage());
    }

    @Test
    void connectMergesUrlOverPropertiesOverDefaults() throws Exception {
        // Server is given both ways and the URL's value wins. HTTP_Path in Properties becomes
        // httppath, Timeout 5 comes only from Properties, and catalog and authscheme fall back to
        // their defaults.
        ProviderConnection cxn = open("jdbc:databricks:Server=" + StandInExtension.SERVER + ";Token=" + StandInExtension.TOKEN,
                props("Server", "prophost", "HTTP_Path", "sql/protocolv1/o/1/0101-000000-stub", "Timeout", "5"));
        assertEquals(StandInExtension.SERVER, cxn.getProperty("server"));
        assertEquals("sql/protocolv1/o/1/0101-000000-stub", cxn.getProperty("httppath"));
        assertEquals("5", cxn.getProperty("timeout"));
        assertEquals("hive_metastore", cxn.getProperty("catalog"));
        assertEquals("PersonalAccessToken", cxn.getProperty("authscheme"));
    }

    @Test
    void connectionStringBuilderMergesOverDefaults() throws Exception {
        // buildConnectionString fills in defaults and parse reads the result back. The quoted
        // Token keeps its ; and ", the empty Timeout= removes the key entirely, and
        // asyncquerytimeout takes its default of 300.
        Hashtable<String, String> h = ConnectionStringParser.parse(
                ConnectionStringBuilder.buildConnectionString("Server=h;Catalog=c;Timeout=;Token='a;b=\"c'"));
        assertEquals("h", h.get("server"));
        assertEquals("a;b=\"c", h.get("token"));
        assertEquals("c", h.get("catalog"));
        assertEquals("300", h.get("asyncquerytimeout"));
        assertFalse(h.containsKey("timeout"));
    }

    @Test
    void urlForms() throws Exception {
        // a config-prefixed URL takes its defaults from the registry rows, hidden ones included
        assertEquals("", open("sync:jdbc:databricks:" + SI, new Properties()).getProperty("cacheoptions"));
        assertNull(open("jdbc:databricks:" + SI, new Properties()).getProperty("cacheoptions"));
        // Under sync:, getPropertyInfo returns all 234 rows, and a null Properties is accepted.
        assertEquals(234, driver().getPropertyInfo("sync:jdbc:databricks:Server=h", null).length);
        // A config: segment in the URL sets driverconfigonly to "true".
        assertEquals("true", open("jdbc:cdata:databricks:config:" + SI, new Properties()).getProperty("driverconfigonly"));
        // quoting and %-escapes in the URL's connection string
        ProviderConnection cxn = open("jdbc:databricks:" + SI + ";Other=\"a=1;b=\"\"2\"\"\";Location=x%2By%", new Properties());
        // Inside a quoted value, a doubled quote stands for one quote, so Other reads a=1;b="2".
        // %2B decodes to +, while a trailing lone % stays as it is.
        assertEquals("a=1;b=\"2\"", cxn.getProperty("other"));
        assertEquals("x+y%", cxn.getProperty("location"));
        // A key with no = is a parse error, raised as an SQLException.
        assertThrows(SQLException.class, () -> open("jdbc:databricks:Server=h;Token", new Properties()));
    }

}
