// Stand-in for Databricks cloud fetch: when ExecuteStatement asks for Arrow results with download
// links (arrowResults + downloadResults), FetchResults answers with result links (URL_BASED_SET)
// to files in cloud storage. Here each file is one chunk of at most -Dstandin.cloudFetchChunkRows
// rows (default 1000) written as an Arrow IPC stream (schema, then a record batch), LZ4-frame
// compressed when the request asked for compression, and served by GET under /cloudfetch/ at an
// unguessable name, like a presigned URL (no token needed).
package standin;

import ElnoBex.ResultLink;
import ElnoBex.RowSet;
import ElnoBex.TypeId;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.jpountz.lz4.LZ4FrameOutputStream;
import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.DateDayVector;
import org.apache.arrow.vector.DecimalVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.Float4Vector;
import org.apache.arrow.vector.Float8Vector;
import org.apache.arrow.vector.IntVector;
import org.apache.arrow.vector.SmallIntVector;
import org.apache.arrow.vector.TimeStampMicroTZVector;
import org.apache.arrow.vector.TinyIntVector;
import org.apache.arrow.vector.VarBinaryVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ArrowStreamWriter;
import org.apache.arrow.vector.ipc.WriteChannel;
import org.apache.arrow.vector.ipc.message.MessageSerializer;
import org.apache.arrow.vector.types.DateUnit;
import org.apache.arrow.vector.types.FloatingPointPrecision;
import org.apache.arrow.vector.types.TimeUnit;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.apache.arrow.vector.types.pojo.Schema;

public final class CloudFetch {
    static final String PREFIX = "/cloudfetch/";
    /** Spark writes Arrow timestamps in the session time zone. */
    static final String TIME_ZONE = "Etc/UTC";
    /** How long a link stays valid, as Databricks' presigned links (15 minutes). */
    static final long EXPIRY_MILLIS = 15 * 60 * 1000L;

    private static final BufferAllocator ALLOCATOR = new RootAllocator();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final List<byte[]> SERVED = new CopyOnWriteArrayList<>();
    /** Base of the links, set by StandIn for its port. */
    static volatile String base = "https://localhost";

    private CloudFetch() {
    }

    /** The files served so far, in order. */
    public static List<byte[]> served() {
        return SERVED;
    }

    static int chunkRows() {
        return Math.max(1, Integer.getInteger("standin.cloudFetchChunkRows", 1000));
    }

    /** The Arrow schema Spark gives the result's columns; complex types travel as strings. */
    static Schema schema(SqlEndpoint.Result r) {
        List<Field> fields = new ArrayList<>();
        for (int c = 0; c < r.names.size(); c++) {
            fields.add(new Field(r.names.get(c), FieldType.nullable(arrowType(r.types.get(c))), null));
        }
        return new Schema(fields);
    }

    private static ArrowType arrowType(String sparkType) {
        switch (SqlEndpoint.RowSets.typeId(sparkType)) {
            case BOOLEAN_TYPE: return ArrowType.Bool.INSTANCE;
            case TINYINT_TYPE: return new ArrowType.Int(8, true);
            case SMALLINT_TYPE: return new ArrowType.Int(16, true);
            case INT_TYPE: return new ArrowType.Int(32, true);
            case BIGINT_TYPE: return new ArrowType.Int(64, true);
            case FLOAT_TYPE: return new ArrowType.FloatingPoint(FloatingPointPrecision.SINGLE);
            case DOUBLE_TYPE: return new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE);
            case DECIMAL_TYPE:
                int[] ps = SparkGlue.decimalDigits(sparkType);
                return new ArrowType.Decimal(ps[0], ps[1], 128);
            case DATE_TYPE: return new ArrowType.Date(DateUnit.DAY);
            case TIMESTAMP_TYPE: return new ArrowType.Timestamp(TimeUnit.MICROSECOND, TIME_ZONE);
            case BINARY_TYPE: return ArrowType.Binary.INSTANCE;
            default: return ArrowType.Utf8.INSTANCE;
        }
    }

    /** The schema as an IPC message (ResultSetMetadataResponse.arrowSchema). */
    static byte[] schemaBytes(SqlEndpoint.Result r) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MessageSerializer.serialize(new WriteChannel(Channels.newChannel(out)), schema(r));
        return out.toByteArray();
    }

    /** Rows from..to as result links, one file per chunk of chunkRows() rows. */
    static RowSet rowSet(SqlEndpoint.Result r, int from, int to, boolean lz4) throws Exception {
        RowSet set = new RowSet(from, new ArrayList<>());
        List<ResultLink> links = new ArrayList<>();
        for (int start = from; start < to; start += chunkRows()) {
            int end = Math.min(to, start + chunkRows());
            byte[] file = file(r, start, end, lz4);
            byte[] id = new byte[16];
            RANDOM.nextBytes(id);
            String name = HexFormat.of().formatHex(id);
            FILES.put(name, file);
            r.files.add(name);
            links.add(new ResultLink(base + PREFIX + name, System.currentTimeMillis() + EXPIRY_MILLIS, start,
                    end - start, file.length));
        }
        set.setResultLinks(links);
        return set;
    }

    /** Forgets the files of a closed operation. */
    static void drop(SqlEndpoint.Result r) {
        if (r != null) {
            for (String name : r.files) {
                FILES.remove(name);
            }
        }
    }

    /** GET of a link: the file, or 404 once it is dropped. */
    static void serve(HttpExchange ex) throws IOException {
        byte[] file = "GET".equals(ex.getRequestMethod())
                ? FILES.get(ex.getRequestURI().getPath().substring(PREFIX.length())) : null;
        try {
            if (file == null) {
                StandIn.reply(ex, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
            } else {
                SERVED.add(file);
                StandIn.reply(ex, 200, "application/octet-stream", file);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** One Arrow IPC stream: the schema and one record batch of rows from..to. */
    private static byte[] file(SqlEndpoint.Result r, int from, int to, boolean lz4) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (VectorSchemaRoot root = VectorSchemaRoot.create(schema(r), ALLOCATOR)) {
            root.allocateNew();
            for (int c = 0; c < r.names.size(); c++) {
                FieldVector v = root.getVector(c);
                TypeId t = SqlEndpoint.RowSets.typeId(r.types.get(c));
                for (int i = from; i < to; i++) {
                    set(v, t, i - from, r.rows.get(i)[c]);
                }
            }
            root.setRowCount(to - from);
            try (ArrowStreamWriter writer = new ArrowStreamWriter(root, null, raw)) {
                writer.start();
                writer.writeBatch();
                writer.end();
            }
        }
        if (!lz4) {
            return raw.toByteArray();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (LZ4FrameOutputStream frame = new LZ4FrameOutputStream(out)) {
            frame.write(raw.toByteArray());
        }
        return out.toByteArray();
    }

    private static void set(FieldVector v, TypeId t, int i, Object x) {
        if (x == null) {
            v.setNull(i);
            return;
        }
        switch (t) {
            case BOOLEAN_TYPE: ((BitVector) v).setSafe(i, (Boolean) x ? 1 : 0); break;
            case TINYINT_TYPE: ((TinyIntVector) v).setSafe(i, ((Number) x).byteValue()); break;
            case SMALLINT_TYPE: ((SmallIntVector) v).setSafe(i, ((Number) x).shortValue()); break;
            case INT_TYPE: ((IntVector) v).setSafe(i, ((Number) x).intValue()); break;
            case BIGINT_TYPE: ((BigIntVector) v).setSafe(i, ((Number) x).longValue()); break;
            case FLOAT_TYPE: ((Float4Vector) v).setSafe(i, ((Number) x).floatValue()); break;
            case DOUBLE_TYPE: ((Float8Vector) v).setSafe(i, ((Number) x).doubleValue()); break;
            case DECIMAL_TYPE:
                DecimalVector d = (DecimalVector) v;
                d.setSafe(i, ((BigDecimal) x).setScale(d.getScale(), RoundingMode.HALF_UP));
                break;
            case DATE_TYPE:
                LocalDate day = x instanceof java.sql.Date ? ((java.sql.Date) x).toLocalDate() : LocalDate.parse(x.toString());
                ((DateDayVector) v).setSafe(i, (int) day.toEpochDay());
                break;
            case TIMESTAMP_TYPE:
                // The wall-clock time read in the session time zone, as the text the row sets carry.
                LocalDateTime time = x instanceof java.sql.Timestamp ? ((java.sql.Timestamp) x).toLocalDateTime()
                        : x instanceof java.time.OffsetDateTime ? ((java.time.OffsetDateTime) x).atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime()
                        : LocalDateTime.parse(x.toString().replace(' ', 'T'));
                ((TimeStampMicroTZVector) v).setSafe(i, time.toEpochSecond(ZoneOffset.UTC) * 1_000_000L + time.getNano() / 1000);
                break;
            case BINARY_TYPE: ((VarBinaryVector) v).setSafe(i, (byte[]) x); break;
            default: ((VarCharVector) v).setSafe(i, SparkGlue.text(x).getBytes(StandardCharsets.UTF_8));
        }
    }
}
