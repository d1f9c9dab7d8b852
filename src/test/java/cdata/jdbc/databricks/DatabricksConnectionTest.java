/*
 * Drives the driver end to end through DriverManager: login forms and refused settings, catalog
 * metadata in the legacy and Unity data models, typed queries with parameters and row limits, and
 * session options. The @BeforeAll seed writes fixtures directly through the backing connection of
 * StandInExtension, and the tests then read them through the driver under hive_metastore in the
 * default and sales schemas. Tests share the seeded data and also create their own objects, such
 * as conn_upk, which a later connection in the same test reads back.
 */
package cdata.jdbc.databricks;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Connecting, metadata, queries and session settings through DriverManager against the stand-in endpoint. */
@ExtendWith(StandInExtension.class)
class DatabricksConnectionTest {
    static final String PAT = StandInExtension.URL + "Token=" + StandInExtension.TOKEN;

    @BeforeAll
    static void seed() throws Exception {
        // The fixtures go through StandInExtension.standIn().database() rather than DriverManager,
        // so the quoted "default" schema and MERGE ... KEY are statements of the backing database.
        // IF NOT EXISTS and MERGE let seed run again without failing or duplicating rows.
        try (Connection db = StandInExtension.standIn().database(); Statement s = db.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS \"default\".people(id INT PRIMARY KEY, name VARCHAR(20), born DATE,"
                    + " score DECIMAL(8,2), active BOOLEAN, seen TIMESTAMP, visits BIGINT, ratio DOUBLE)");
            // Ann appears twice (ids 1 and 3), and Bob's born, seen and ratio are NULL. Later
            // tests rely on this: COUNT(DISTINCT name) is 2, and row 2 is the wasNull case.
            s.execute("MERGE INTO \"default\".people KEY(id) VALUES (1,'Ann',DATE '1990-01-02',1.50,TRUE,TIMESTAMP '2024-05-06 07:08:09',10000000000,0.5),"
                    + "(2,'Bob',NULL,2.25,FALSE,NULL,2,NULL),(3,'Ann',DATE '2001-03-04',3.00,TRUE,NULL,3,1.5)");
            s.execute("CREATE VIEW IF NOT EXISTS \"default\".people_v AS SELECT id, name FROM \"default\".people");
            s.execute("CREATE TABLE IF NOT EXISTS \"default\".notes(note_id INT, body VARCHAR(50))");
            s.execute("CREATE SCHEMA IF NOT EXISTS sales");
            s.execute("CREATE TABLE IF NOT EXISTS sales.orders(order_id INT)");
            s.execute("MERGE INTO sales.orders KEY(order_id) VALUES (7)");
            // The sleep alias maps SQL sleep(ms) to Thread.sleep, which the timeout test uses to
            // make a query outlast Timeout=1.
            s.execute("CREATE ALIAS IF NOT EXISTS \"default\".sleep FOR 'java.lang.Thread.sleep'");
        }
    }

    /**
     * Drains the result set into the named column's strings in row order, then closes it, so a
     * caller can compare the whole list in one assertion.
     */
    static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        rs.close();
        return values;
    }

    @Test
    void connectsWithTokenOrBasicAndRefusesBadSettings() throws Exception {
        try (Connection c = DriverManager.getConnection(PAT)) {
            ResultSet rs = c.createStatement().executeQuery("SELECT 1 AS one");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt("one"));
        }
        // The Basic scheme passes with User=token and the same token. isValid(5) checks the
        // session with a five-second limit.
        try (Connection c = DriverManager.getConnection(StandInExtension.URL + "AuthScheme=Basic;User=token;Token=" + StandInExtension.TOKEN)) {
            assertTrue(c.isValid(5));
        }
        // A wrong token fails at connect. The message check accepts either the HTTP status or the
        // server's text.
        SQLException wrong = assertThrows(SQLException.class, () -> DriverManager.getConnection(StandInExtension.URL + "Token=dapi-wrong"));
        assertTrue(wrong.getMessage().contains("403") || wrong.getMessage().contains("Invalid access token"), wrong.getMessage());
        // Each missing required setting is refused with its own message: first no Server, then no
        // HTTPPath, then a URL with both but no token.
        assertTrue(assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:databricks:HTTPPath=x;Token=t"))
                .getMessage().contains("Server cannot be empty"));
        assertTrue(assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:databricks:Server=localhost;Token=t"))
                .getMessage().contains("HTTPPath cannot be empty"));
        assertTrue(assertThrows(SQLException.class, () -> DriverManager.getConnection(StandInExtension.URL))
                .getMessage().contains("token cannot be empty"));
    }

    @Test
    void metadataInBothDataModels() throws Exception {
        try (Connection c = DriverManager.getConnection(PAT)) {
            DatabaseMetaData md = c.getMetaData();
            // With the default legacy data model, getCatalogs returns exactly these two catalogs,
            // in this order.
            assertEquals(List.of("hive_metastore", "main"), column(md.getCatalogs(), "TABLE_CAT"));
            assertTrue(column(md.getSchemas(), "TABLE_SCHEM").containsAll(List.of("default", "sales")));
            // The people% pattern matches both the table and its view, and TABLE_TYPE tells them
            // apart; people is expected before people_v.
            ResultSet tables = md.getTables("hive_metastore", "default", "people%", null);
            List<String> kinds = new ArrayList<>();
            while (tables.next()) {
                kinds.add(tables.getString("TABLE_NAME") + ":" + tables.getString("TABLE_TYPE"));
            }
            assertEquals(List.of("people:TABLE", "people_v:VIEW"), kinds);
            assertEquals(List.of("people_v"), column(md.getTables(null, "default", "%", new String[] {"VIEW"}), "TABLE_NAME"));
            ResultSet cols = md.getColumns("hive_metastore", "default", "people", null);
            assertTrue(cols.next());
            assertEquals("id", cols.getString("COLUMN_NAME"));
            assertEquals(Types.INTEGER, cols.getInt("DATA_TYPE"));
            // IS_KEY is YES only for the seeded primary key id; the second column reports NO and
            // ordinal position 2.
            assertEquals("YES", cols.getString("IS_KEY"));
            assertTrue(cols.next());
            assertEquals("NO", cols.getString("IS_KEY"));
            assertEquals(2, cols.getInt("ORDINAL_POSITION"));
            ResultSet pk = md.getPrimaryKeys("hive_metastore", "default", "people");
            assertTrue(pk.next());
            assertEquals("id", pk.getString("COLUMN_NAME"));
            assertEquals(1, pk.getShort("KEY_SEQ"));
            // The arguments ask for unique indexes only, without approximation, and the primary
            // key shows up as a unique index on id.
            ResultSet ix = md.getIndexInfo("hive_metastore", "default", "people", true, false);
            assertTrue(ix.next());
            assertEquals("id", ix.getString("COLUMN_NAME"));
            assertFalse(ix.getBoolean("NON_UNIQUE"));
            // No foreign keys were declared, so both the imported and the exported key lists are
            // empty.
            assertFalse(md.getImportedKeys("hive_metastore", "default", "people").next());
            assertFalse(md.getExportedKeys("hive_metastore", "default", "people").next());
            ResultSet grants = md.getTablePrivileges("hive_metastore", "default", "people");
            // The privileges result has IS_GRANTABLE as its seventh column even when it holds no
            // rows.
            assertEquals("IS_GRANTABLE", grants.getMetaData().getColumnName(7));
            assertFalse(grants.next());
            // the Unity catalog main answers as hive_metastore does, for the catalog named
            assertFalse(column(md.getSchemas("main", null), "TABLE_SCHEM").contains("sales"));
            Statement s = c.createStatement();
            s.execute("USE CATALOG main");
            assertEquals("main", c.getCatalog());
            // After USE CATALOG main, the table is created in the Unity catalog, which keeps the
            // composite key, so getPrimaryKeys returns k then k2 in key order.
            s.execute("CREATE TABLE conn_upk (k INT, k2 INT, v STRING, PRIMARY KEY (k, k2))");
            assertEquals(List.of("k", "k2"), column(md.getPrimaryKeys(c.getCatalog(), null, "conn_upk"), "COLUMN_NAME"));
            assertEquals(List.of("main"), column(md.getTables("main", "default", "conn_upk", null), "TABLE_CAT"));
        }
        // the connection follows USE, and setCatalog and setSchema switch the session
        try (Connection c = DriverManager.getConnection(PAT); Statement s = c.createStatement()) {
            // USE sales changes getSchema, and switching the catalog afterwards resets the schema
            // to default.
            s.execute("USE sales");
            assertEquals("sales", c.getSchema());
            s.execute("USE CATALOG main");
            assertEquals("default", c.getSchema());
            // A null catalog and schema resolve to the session's current ones, main.default, where
            // the previous connection created conn_upk.
            assertEquals(List.of("k", "k2"), column(c.getMetaData().getPrimaryKeys(null, null, "conn_upk"), "COLUMN_NAME"));
            c.setCatalog("hive_metastore");
            c.setSchema("sales");
            assertEquals("hive_metastore|sales", c.getCatalog() + "|" + c.getSchema());
            // After setCatalog and setSchema, the unqualified name orders resolves in
            // hive_metastore.sales and returns the seeded 7.
            assertEquals(List.of("7"), column(s.executeQuery("SELECT order_id FROM orders"), "order_id"));
            // listing another catalog's tables leaves the session in its catalog and schema
            c.getMetaData().getTables("main", null, "%", null).close();
            assertEquals(List.of("7"), column(s.executeQuery("SELECT order_id FROM orders"), "order_id"));
        }
        // SHOW GRANTS gives what GRANT gave and REVOKE did not take away
        try (Connection c = DriverManager.getConnection(PAT + ";UseDescTableQuery=false"); Statement s = c.createStatement()) {
            // Two privileges are granted and one revoked, so exactly one row, SELECT, remains for
            // the grantee.
            s.execute("GRANT SELECT, MODIFY ON TABLE notes TO `ann@example.com`");
            s.execute("REVOKE MODIFY ON TABLE notes FROM `ann@example.com`");
            ResultSet grants = c.getMetaData().getTablePrivileges("hive_metastore", "default", "notes");
            assertTrue(grants.next());
            assertEquals("ann@example.com|SELECT", grants.getString("GRANTEE") + "|" + grants.getString("PRIVILEGE"));
            assertFalse(grants.next());
        }
        // UseLegacyDataModel=false switches to the Unity model, and PrimaryKeyIdentifiers names
        // note_id as the key of notes, a table seeded without one.
        try (Connection c = DriverManager.getConnection(PAT + ";UseLegacyDataModel=false;PrimaryKeyIdentifiers=notes=note_id")) {
            DatabaseMetaData md = c.getMetaData();
            List<String> catalogs = column(md.getCatalogs(), "TABLE_CAT");
            // Under this model getCatalogs returns a single catalog other than hive_metastore. Its
            // name is read here and reused rather than written out.
            assertEquals(1, catalogs.size());
            assertNotEquals("hive_metastore", catalogs.get(0));
            ResultSet tables = md.getTables(catalogs.get(0), "default", "notes", null);
            assertTrue(tables.next());
            assertEquals(catalogs.get(0), tables.getString("TABLE_CAT"));
            ResultSet cols = md.getColumns(catalogs.get(0), "default", "notes", "note_id");
            assertTrue(cols.next());
            // Both IS_KEY and getPrimaryKeys reflect the key set by PrimaryKeyIdentifiers.
            assertEquals("YES", cols.getString("IS_KEY"));
            assertEquals(List.of("note_id"), column(md.getPrimaryKeys(catalogs.get(0), "default", "notes"), "COLUMN_NAME"));
        }
    }

    @Test
    void queriesWithTypesParametersMaxRowsPassthroughAndCountDistinct() throws Exception {
        try (Connection c = DriverManager.getConnection(PAT)) {
            Statement st = c.createStatement();
            // Column positions 1 to 8 follow this select list, and the getters below use those
            // indexes.
            ResultSet rs = st.executeQuery("SELECT id, name, born, score, active, seen, visits, ratio FROM people ORDER BY id");
            assertEquals(Types.DATE, rs.getMetaData().getColumnType(3));
            assertEquals(Types.DECIMAL, rs.getMetaData().getColumnType(4));
            assertTrue(rs.next());
            assertEquals("Ann", rs.getString("name"));
            // Row 1 (Ann) checks each type's getter against the seeded values, including
            // 10000000000, which needs getLong.
            assertEquals(Date.valueOf("1990-01-02"), rs.getDate(3));
            assertEquals(new BigDecimal("1.50"), rs.getBigDecimal(4));
            assertTrue(rs.getBoolean(5));
            assertEquals(Timestamp.valueOf("2024-05-06 07:08:09"), rs.getTimestamp(6));
            assertEquals(10000000000L, rs.getLong(7));
            assertEquals(0.5, rs.getDouble(8));
            // getObject on an INT column gives an Integer, so it equals the boxed 1.
            assertEquals(1, rs.getObject(1));
            assertTrue(rs.next());
            // Row 2 (Bob) has NULL born and ratio. getDate returns null and getDouble returns 0.0,
            // and wasNull tells both apart from real values.
            assertNull(rs.getDate(3));
            assertTrue(rs.wasNull());
            assertEquals(0.0, rs.getDouble("ratio"));
            assertTrue(rs.wasNull());
            assertTrue(rs.next());
            // There are exactly three rows, one for each seeded id.
            assertFalse(rs.next());

            // With name = 'Ann' and id > 1, only id 3 remains.
            PreparedStatement ps = c.prepareStatement("SELECT id FROM people WHERE name = ? AND id > ? ORDER BY id");
            ps.setString(1, "Ann");
            ps.setInt(2, 1);
            assertEquals(List.of("3"), column(ps.executeQuery(), "id"));

            // setMaxRows(2) cuts the three ids to 1 and 2. Setting it back to 0 lifts the limit
            // for later queries on the same statement.
            st.setMaxRows(2);
            assertEquals(List.of("1", "2"), column(st.executeQuery("SELECT id FROM people ORDER BY id"), "id"));
            st.setMaxRows(0);
            ResultSet count = st.executeQuery("SELECT COUNT(DISTINCT name) AS n FROM people");
            assertTrue(count.next());
            // Ann, Bob and Ann give two distinct names.
            assertEquals(2, count.getInt("n"));

            // A missing table fails with a message that names it; the comparison is lower-cased.
            SQLException missing = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM no_such_table"));
            assertTrue(missing.getMessage().toLowerCase().contains("no_such_table"), missing.getMessage());
        }
        // QueryPassthrough=true still answers COUNT(DISTINCT), and MaxRows=2 in the URL becomes
        // each new statement's starting limit.
        try (Connection c = DriverManager.getConnection(PAT + ";QueryPassthrough=true;MaxRows=2")) {
            ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(DISTINCT name) AS n FROM people");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            // statements start from MaxRows, which wins over LIMIT
            assertEquals(List.of("1", "2"), column(c.createStatement().executeQuery("SELECT id FROM people ORDER BY id LIMIT 3"), "id"));
        }
    }

    @Test
    void sessionSettingsDatabaseAndTimeout() throws Exception {
        // ServerConfigurations sets a Spark conf for the session, which SET reads back.
        // Database=sales makes the unqualified orders resolve there.
        try (Connection c = DriverManager.getConnection(PAT + ";ServerConfigurations=spark.sql.ansi.enabled=true;Database=sales")) {
            ResultSet set = c.createStatement().executeQuery("SET spark.sql.ansi.enabled");
            assertTrue(set.next());
            assertEquals("true", set.getString("value"));
            assertEquals(List.of("7"), column(c.createStatement().executeQuery("SELECT order_id FROM orders"), "order_id"));
        }
        try (Connection c = DriverManager.getConnection(PAT + ";Timeout=1")) {
            // sleep(3000) runs for three seconds against a one-second Timeout, so the query must
            // fail with a message containing "timed out".
            SQLException slow = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT sleep(3000)"));
            assertTrue(slow.getMessage().toLowerCase().contains("timed out"), slow.getMessage());
        }
    }
}
