/*
 * Runs inserts, updates, deletes, merges and table changes through DriverManager, then reads the
 * results back with rows, which joins each row's column strings with "|" so that SQL NULL prints
 * as null. Each test creates its own dml_ tables in the session's default schema, mostly under
 * hive_metastore. Some tests switch with USE CATALOG main to reach the Unity catalog, where
 * primary-key constraints are kept, and compare the two. The update counts from executeUpdate are
 * checked against the rows each statement should touch.
 */
package cdata.jdbc.databricks;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** DML and DDL through DriverManager against the stand-in endpoint. */
@ExtendWith(StandInExtension.class)
class DmlDdlTest {
    static final String PAT = StandInExtension.URL + "Token=" + StandInExtension.TOKEN;

    /** The rows of a query, each as its values joined with "|". */
    static List<String> rows(Statement s, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    void insertValuesStackGeneratedAndSelect() throws Exception {
        try (Connection c = DriverManager.getConnection(PAT); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE dml_ins (id INT, name STRING, amount DECIMAL(8,2))");
            // The doubled quote in 'it''s' is the SQL escape and must come back as it's.
            assertEquals(1, s.executeUpdate("INSERT INTO dml_ins (id, name, amount) VALUES (1, 'it''s', 1.50)"));
            assertEquals(1, s.executeUpdate("INSERT INTO dml_ins VALUES (2, 'b', NULL)"));
            PreparedStatement ps = c.prepareStatement("INSERT INTO dml_ins (id, name, amount) VALUES (?, ?, ?)");
            ps.setInt(1, 3);
            // The parameter holds a quote and a backslash, and the stored value must read back
            // unchanged, so the driver has to carry both through intact.
            ps.setString(2, "O'Hara \\ x");
            ps.setBigDecimal(3, new java.math.BigDecimal("2.25"));
            assertEquals(1, ps.executeUpdate());
            // IDENTITY numbers the rows from 1, so the inserts that name only name give g1 and g2
            // ids 1 and 2.
            s.execute("CREATE TABLE dml_gen (id BIGINT GENERATED ALWAYS AS IDENTITY, name STRING)");
            s.executeUpdate("INSERT INTO dml_gen (name) VALUES ('g1')");
            ps = c.prepareStatement("INSERT INTO dml_gen (name) VALUES (?)");
            ps.setString(1, "g2");
            assertEquals(1, ps.executeUpdate());
            s.execute("CREATE TABLE dml_copy (id BIGINT, name STRING)");
            // INSERT ... SELECT reports the rows it copied: the two in dml_gen.
            assertEquals(2, s.executeUpdate("INSERT INTO dml_copy (id, name) SELECT id, name FROM dml_gen"));
            assertEquals(List.of("1|it's|1.50", "2|b|null", "3|O'Hara \\ x|2.25"), rows(s, "SELECT * FROM dml_ins ORDER BY id"));
            assertEquals(List.of("1|g1", "2|g2"), rows(s, "SELECT * FROM dml_gen ORDER BY id"));
            assertEquals(List.of("1|g1", "2|g2"), rows(s, "SELECT * FROM dml_copy ORDER BY id"));
            // several VALUES rows: every row goes in, and the count is theirs
            assertEquals(2, s.executeUpdate("INSERT INTO dml_copy VALUES (7, 'm1'), (8, 'm2')"));
            // dml_copy now holds the 2 copied rows plus the 2 VALUES rows, 4 in all.
            assertEquals(List.of("4"), rows(s, "SELECT COUNT(*) FROM dml_copy"));
        }
        // UseInsertSelectSyntax sends INSERT ... SELECT T.* FROM (SELECT STACK(1, ...)) AS T
        try (Connection c = DriverManager.getConnection(PAT + ";UseInsertSelectSyntax=true"); Statement s = c.createStatement()) {
            // Only id and name are given, so amount stays NULL and reads back as null.
            PreparedStatement ps = c.prepareStatement("INSERT INTO dml_ins (id, name) VALUES (?, ?)");
            ps.setInt(1, 4);
            ps.setString(2, "stack'd");
            assertEquals(1, ps.executeUpdate());
            assertEquals(List.of("4|stack'd|null"), rows(s, "SELECT * FROM dml_ins WHERE id = 4"));
        }
    }

    @Test
    void insertIntoNameThatStandsInTwoSchemasGoesToTheCurrentOne() throws Exception {
        try (Connection c = DriverManager.getConnection(PAT); Statement s = c.createStatement()) {
            // The same table name exists in default and in dml_other with different column counts,
            // so an insert sent to the wrong schema would fail or land in the other table.
            s.execute("CREATE SCHEMA dml_other");
            s.execute("CREATE TABLE dml_twice (id INT, note STRING)");
            s.execute("CREATE TABLE dml_other.dml_twice (oid INT, amount INT, who STRING)");
            assertEquals(1, s.executeUpdate("INSERT INTO dml_twice VALUES (1, 'a')"));
            PreparedStatement ps = c.prepareStatement("INSERT INTO dml_twice VALUES (?, ?)");
            ps.setInt(1, 2);
            ps.setString(2, "b");
            assertEquals(1, ps.executeUpdate());
            s.execute("USE dml_other");
            // After USE dml_other, the three values fit only dml_other.dml_twice.
            assertEquals(1, s.executeUpdate("INSERT INTO dml_twice VALUES (7, 5, 'x')"));
            assertEquals(List.of("7|5|x"), rows(s, "SELECT * FROM dml_twice"));
            // default.dml_twice still holds just the two rows inserted before USE.
            assertEquals(List.of("1|a", "2|b"), rows(s, "SELECT * FROM default.dml_twice ORDER BY id"));
        }
    }

    @Test
    void updateDeleteAndMerge() throws Exception {
        try (Connection c = DriverManager.getConnection(PAT); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE dml_upd (id INT, name STRING)");
            s.execute("CREATE TABLE dml_src (id INT, name STRING)");
            s.executeUpdate("INSERT INTO dml_upd VALUES (1, 'a')");
            s.executeUpdate("INSERT INTO dml_upd VALUES (2, 'b')");
            s.executeUpdate("INSERT INTO dml_upd VALUES (3, 'c')");
            PreparedStatement ps = c.prepareStatement("UPDATE dml_upd SET name = ? WHERE id >= ?");
            ps.setString(1, "x");
            ps.setInt(2, 2);
            // id >= 2 matches ids 2 and 3.
            assertEquals(2, ps.executeUpdate());
            // Only id 3 matches, since no name is NULL, so the count is 1 and 1|a and 2|x remain.
            assertEquals(1, s.executeUpdate("DELETE FROM dml_upd WHERE id = 3 OR name IS NULL"));
            assertEquals(List.of("1|a", "2|x"), rows(s, "SELECT * FROM dml_upd ORDER BY id"));
            s.executeUpdate("INSERT INTO dml_src VALUES (2, 'm')");
            s.executeUpdate("INSERT INTO dml_src VALUES (5, 'n')");
            // Source id 2 matches and updates, and id 5 does not match and inserts, so 2 rows are
            // affected.
            assertEquals(2, s.executeUpdate("MERGE INTO dml_upd AS des USING dml_src AS src ON des.id = src.id"
                    + " WHEN MATCHED THEN UPDATE SET des.name = src.name"
                    + " WHEN NOT MATCHED THEN INSERT (id, name) VALUES (src.id, src.name)"));
            assertEquals(List.of("1|a", "2|m", "5|n"), rows(s, "SELECT * FROM dml_upd ORDER BY id"));
        }
    }

    @Test
    void createTableWithPrimaryKeyOnlyOnUnityCatalogAndUseCatalog() throws Exception {
        try (Connection c = DriverManager.getConnection(PAT); Statement s = c.createStatement()) {
            // hive_metastore: the PRIMARY KEY constraint is left out, so a duplicate key goes in
            s.execute("CREATE TABLE dml_pk (id INT NOT NULL, name STRING, CONSTRAINT dml_pk_pk PRIMARY KEY (id))");
            s.executeUpdate("INSERT INTO dml_pk VALUES (1, 'a')");
            s.executeUpdate("INSERT INTO dml_pk VALUES (1, 'b')");
            assertEquals(2, rows(s, "SELECT * FROM dml_pk").size());
            // USE CATALOG main: tables now resolve in the Unity catalog, which keeps the key
            s.execute("USE CATALOG main");
            // The same name under main is a separate table, and this one keeps the key.
            s.execute("CREATE TABLE dml_pk (id INT NOT NULL, name STRING, CONSTRAINT dml_pk_pk PRIMARY KEY (id))");
            s.executeUpdate("INSERT INTO dml_pk VALUES (1, 'a')");
            // A second row with id 1 violates the key and fails, leaving one row.
            assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO dml_pk VALUES (1, 'b')"));
            assertEquals(List.of("1|a"), rows(s, "SELECT * FROM dml_pk"));
            s.execute("USE CATALOG hive_metastore");
            // Switching back reaches the hive_metastore table with its two rows, showing the
            // catalogs hold distinct tables.
            assertEquals(2, rows(s, "SELECT * FROM dml_pk").size());
        }
    }

    @Test
    void createViewAlterTableAndDropTable() throws Exception {
        try (Connection c = DriverManager.getConnection(PAT); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE dml_alt (id INT, name STRING)");
            s.executeUpdate("INSERT INTO dml_alt VALUES (1, 'a')");
            s.execute("CREATE VIEW dml_alt_v AS SELECT id FROM dml_alt WHERE id > 0");
            assertEquals(List.of("1"), rows(s, "SELECT * FROM dml_alt_v"));
            s.execute("DROP VIEW dml_alt_v");
            s.execute("ALTER TABLE dml_alt ADD COLUMNS (extra STRING, more INT)");
            // Once name is NOT NULL, an insert that gives only id fails.
            s.execute("ALTER TABLE dml_alt CHANGE COLUMN name SET NOT NULL");
            assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO dml_alt (id) VALUES (2)"));
            s.execute("ALTER TABLE dml_alt RENAME COLUMN extra TO note");
            s.execute("ALTER TABLE dml_alt RENAME TO dml_alt2");
            s.executeUpdate("INSERT INTO dml_alt2 (id, name, note) VALUES (3, 'c', 'n')");
            // The old row has null for both added columns. Values written to the renamed column
            // note read back under its new name.
            assertEquals(List.of("1|a|null|null", "3|c|n|null"), rows(s, "SELECT id, name, note, more FROM dml_alt2 ORDER BY id"));
            s.execute("DROP TABLE dml_alt2");
            // getTables with a null catalog and schema no longer finds the dropped table.
            assertFalse(c.getMetaData().getTables(null, null, "dml_alt2", null).next());
        }
    }

    @Test
    void arithmeticInListsNotAndUnparsedStatements() throws Exception {
        try (Connection c = DriverManager.getConnection(PAT); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE dml_raw (id INT, n INT)");
            // One multi-row insert gives (1,10), (2,20) and (3,30).
            s.executeUpdate("INSERT INTO dml_raw VALUES (1, 10), (2, 20), (3, 30)");
            PreparedStatement ps = c.prepareStatement("UPDATE dml_raw SET n = n + ? WHERE id >= 2");
            ps.setInt(1, 5);
            // n + 5 applies to ids 2 and 3, giving 25 and 35.
            assertEquals(2, ps.executeUpdate());
            // execute returns false for a statement with no result set, and getUpdateCount gives
            // the count. Ids 1 and 2 are copied as 11 with n -20 and 12 with n -50.
            assertFalse(s.execute("INSERT INTO dml_raw SELECT id + 10, -n * 2 FROM dml_raw WHERE id IN (1, 2)"));
            assertEquals(2, s.getUpdateCount());
            // NOT (id < 3 OR id IN (12)) deletes ids 3 and 11, a count of 2, and keeps 1, 2 and
            // 12.
            assertEquals(2, s.executeUpdate("DELETE FROM dml_raw WHERE NOT (id < 3 OR id IN (12))"));
            // "ParseFailed": UPDATE ... WHERE EXISTS is kept as an empty node and sent as written
            s.execute("UPDATE dml_raw SET n = 0 WHERE EXISTS (SELECT 1 FROM dml_raw r WHERE r.id = dml_raw.id AND r.id = 2)");
            // Only row 2 satisfies the EXISTS, so its n becomes 0.
            assertEquals(List.of("1|10", "2|0", "12|-50"), rows(s, "SELECT * FROM dml_raw ORDER BY id"));
            // A MERGE with an invalid ON condition fails as an SQLException.
            assertThrows(SQLException.class, () -> s.execute("MERGE INTO dml_raw USING dml_raw ON nonsense"));
        }
    }

    @Test
    void parametersOfInsertSelectAndMergeAndNamedPrimaryKey() throws Exception {
        try (Connection c = DriverManager.getConnection(PAT); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE dml_par (id INT, name STRING)");
            s.execute("CREATE TABLE dml_par2 (id INT, name STRING)");
            s.executeUpdate("INSERT INTO dml_par VALUES (5, 'a')");
            s.executeUpdate("INSERT INTO dml_par VALUES (6, 'b')");
            // The ? in the SELECT's WHERE binds like any other parameter, so only id 6 is copied.
            PreparedStatement ps = c.prepareStatement("INSERT INTO dml_par2 SELECT id, name FROM dml_par WHERE id = ?");
            ps.setInt(1, 6);
            assertEquals(1, ps.executeUpdate());
            // The parameter in the SET clause renames the one matched row, id 6, to m. dml_par2
            // has no id 5 and there is no NOT MATCHED clause, so the count is 1.
            ps = c.prepareStatement("MERGE INTO dml_par2 AS t USING dml_par AS src ON t.id = src.id WHEN MATCHED THEN UPDATE SET t.name = ?");
            ps.setString(1, "m");
            assertEquals(1, ps.executeUpdate());
            assertEquals(List.of("6|m"), rows(s, "SELECT * FROM dml_par2"));
            // the constraint's name reaches the Unity catalog
            s.execute("USE CATALOG main");
            s.execute("CREATE TABLE dml_named (k INT NOT NULL, CONSTRAINT dml_named_pk PRIMARY KEY (k))");
            ResultSet pk = c.getMetaData().getPrimaryKeys("main", "default", "dml_named");
            assertTrue(pk.next());
            assertEquals("dml_named_pk", pk.getString("PK_NAME"));
        }
    }
}
