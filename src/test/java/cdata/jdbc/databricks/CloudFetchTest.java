/*
 * Checks that UseCloudFetch does not change query results. A table of eight filled rows and one
 * all-NULL row is read plainly to give the expected strings. It is then read again with cloud
 * fetch under two Spark versions, which are set through system properties that the endpoint reads.
 * CloudFetch.served() records each result file sent, and the new files are counted and checked for
 * LZ4 framing.
 */
package cdata.jdbc.databricks;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.CloudFetch;

/** Cloud fetch through DriverManager against the stand-in endpoint. */
@ExtendWith(StandInExtension.class)
class CloudFetchTest {
    static final String PAT = StandInExtension.URL + "Token=" + StandInExtension.TOKEN;
    static final String QUERY = "SELECT * FROM cf_rows ORDER BY id";

    /** Each row as its values with their Java classes, joined with "|". */
    static List<String> rows(Statement s) throws Exception {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = s.executeQuery(QUERY)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    // Appending the simple class name makes type differences visible: an id of 1
                    // gives "1:Integer" and a NULL gives just "null". The plain and cloud-fetch
                    // lists therefore match only if both paths decode the same Java types.
                    row.append(i > 1 ? "|" : "").append(v).append(v == null ? "" : ":" + v.getClass().getSimpleName());
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** True for an LZ4 frame (magic number 0x184D2204, little-endian). */
    static boolean lz4(byte[] file) {
        // The length test also rejects files too short to hold the four magic bytes and any frame
        // data after them.
        return file.length > 4 && file[0] == 0x04 && file[1] == 0x22 && file[2] == 0x4D && file[3] == 0x18;
    }

    @Test
    void sameRowsWithAndWithoutCloudFetchOverChunksCompressedOrNot() throws Exception {
        List<String> plain;
        try (Connection c = DriverManager.getConnection(PAT); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE cf_rows (id INT, name STRING, amount DECIMAL(8,2), day DATE, at TIMESTAMP, ok BOOLEAN, ratio DOUBLE, big BIGINT)");
            for (int i = 1; i <= 8; i++) {
                // Row i gets amount i*1.25, ratio i/3.0 and big i*10000000000. For i = 3 that is
                // 3.75, 1.0 and 30000000000, covering a decimal, a double and a value beyond int
                // range. The date and minute digits stay single because i stops at 8.
                s.executeUpdate("INSERT INTO cf_rows VALUES (" + i + ", 'n" + i + "', " + (i * 1.25) + ", DATE '2024-02-0" + i
                        + "', TIMESTAMP '2024-02-01 10:0" + i + ":00.5', " + (i % 2 == 0) + ", " + (i / 3.0) + ", " + (i * 10000000000L) + ")");
            }
            s.executeUpdate("INSERT INTO cf_rows VALUES (9, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
            plain = rows(s);
        }
        assertEquals(9, plain.size());
        // Spark 3.5 gives LZ4-compressed chunks; a 3.1 cluster supports cloud fetch without compression.
        System.setProperty("standin.cloudFetchChunkRows", "2");
        try {
            for (String version : new String[] {"3.5.0", "3.1.2"}) {
                System.setProperty("standin.sparkVersion", version);
                // served() keeps growing across connections, so only the entries past this size
                // belong to this version's query.
                int before = CloudFetch.served().size();
                try (Connection c = DriverManager.getConnection(PAT + ";UseCloudFetch=true"); Statement s = c.createStatement()) {
                    assertEquals(plain, rows(s));
                }
                List<byte[]> files = CloudFetch.served().subList(before, CloudFetch.served().size());
                assertEquals(5, files.size(), version);
                for (byte[] f : files) {
                    assertEquals(version.startsWith("3.5"), lz4(f), version);
                }
            }
        } finally {
            // Clearing both in finally keeps the chunk size and version from reaching other tests,
            // since system properties are global to the JVM.
            System.clearProperty("standin.cloudFetchChunkRows");
            System.clearProperty("standin.sparkVersion");
        }
    }
}
