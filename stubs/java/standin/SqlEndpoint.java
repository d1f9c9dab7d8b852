// Stand-in for the Databricks SQL endpoint (a cluster or SQL warehouse behind HiveServer2's
// TCLIService with the Databricks extensions): the generated CliService interface answered from
// an embedded H2 database, one H2 session per Thrift session. A synchronous statement runs in its
// request; an asynchronous one runs in the background and its reply waits up to ASYNC_WAIT_MILLIS
// for it (so most are FINISHED or in ERROR by the first status poll, a slow one is RUNNING).
package standin;

import ElnoBex.*;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Each Thrift call finds its session or operation by the GUID bytes of its handle. Statements and
 * metadata calls run on the session's own H2 connection while holding the session's lock. A result
 * stays in memory, fetched from a running position, until closeOperation removes the operation. A
 * client observes progress only through the operation's state, which only end, cancelOperation and
 * closeOperation change after registration.
 */
final class SqlEndpoint implements CliService.Iface {
    static final String CATALOG = "hive_metastore";
    static final String DBMS_NAME = "Spark SQL";
    static final String DBMS_VERSION = "3.5.0";

    /** The Spark version the endpoint reports: -Dstandin.sparkVersion (read per session), else DBMS_VERSION. */
    static String version() {
        return System.getProperty("standin.sparkVersion", DBMS_VERSION);
    }
    static final String H2_URL = "jdbc:h2:mem:" + CATALOG
            + ";DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";

    private final SecureRandom random = new SecureRandom();
    private final Map<ByteBuffer, Session> sessions = new ConcurrentHashMap<>();
    private final Connection keeper;
    /** How long the reply to an asynchronous statement waits for it to end. */
    static final long ASYNC_WAIT_MILLIS = 2000;
    private final ExecutorService background = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-statement");
        t.setDaemon(true);
        return t;
    });

    SqlEndpoint() throws SQLException {
        keeper = DriverManager.getConnection(H2_URL, "sa", "");
        keeper.createStatement().execute("CREATE SCHEMA IF NOT EXISTS \"default\"");
    }

    void close() {
        background.shutdownNow();
        try {
            keeper.createStatement().execute("SHUTDOWN");
        } catch (SQLException ignored) {
        }
    }

    /** One Thrift session: its H2 connection, its SET values and its open operations. */
    static final class Session {
        Connection conn;
        final boolean columnar;
        final Map<String, String> conf = new HashMap<>();
        final Map<ByteBuffer, Operation> operations = new ConcurrentHashMap<>();

        Session(Connection conn, boolean columnar) {
            this.conn = conn;
            this.columnar = columnar;
        }
    }

    static final class Operation {
        final OperationHandle handle;
        volatile Result result;
        volatile OperationState state;
        volatile String error;

        Operation(OperationHandle handle, Result result, OperationState state, String error) {
            this.handle = handle;
            this.result = result;
            this.state = state;
            this.error = error;
        }

        /** A running statement ended; a canceled or closed one stays so. */
        synchronized void end(Result result, String error) {
            if (state == OperationState.RUNNING_STATE) {
                this.result = result;
                this.error = error;
                state = error == null ? OperationState.FINISHED_STATE : OperationState.ERROR_STATE;
            }
            notifyAll();
        }
    }

    /** Test hook: forgets every session, as a restarted cluster does; their handles become invalid. */
    void dropSessions() {
        for (ByteBuffer k : sessions.keySet()) {
            Session s = sessions.remove(k);
            try {
                s.conn.close();
            } catch (SQLException ignored) {
            }
        }
    }

    /** A result set held in memory: Spark type names per column and the rows; fetched from position on. */
    static final class Result {
        final List<String> names = new ArrayList<>();
        final List<String> types = new ArrayList<>();
        final List<Object[]> rows = new ArrayList<>();
        int position;
        /** Asked for Arrow results with download links (cloud fetch), LZ4-compressed or not; the files served. */
        boolean links;
        boolean lz4;
        final List<String> files = new ArrayList<>();

        Result col(String name, String sparkType) {
            names.add(name);
            types.add(sparkType);
            return this;
        }

        Result row(Object... values) {
            rows.add(values);
            return this;
        }
    }

    private static ServiceStatus ok() {
        return new ServiceStatus(StatusCode.SUCCESS_STATUS);
    }

    private static ServiceStatus error(String message, String sqlState) {
        ServiceStatus s = new ServiceStatus(StatusCode.ERROR_STATUS);
        s.setErrorMessage(message);
        if (sqlState != null) {
            s.setSqlState(sqlState);
        }
        return s;
    }

    private static ServiceStatus error(Exception e) {
        return error(e.getMessage(), e instanceof SQLException ? ((SQLException) e).getSQLState() : null);
    }

    private HandleIdentifier newId() {
        byte[] guid = new byte[16];
        byte[] secret = new byte[16];
        random.nextBytes(guid);
        random.nextBytes(secret);
        return new HandleIdentifier(ByteBuffer.wrap(guid), ByteBuffer.wrap(secret));
    }

    private static ByteBuffer key(HandleIdentifier id) {
        return id == null ? ByteBuffer.allocate(0) : ByteBuffer.wrap(id.getGuid());
    }

    private Session session(SessionHandle handle) throws SQLException {
        Session s = handle == null ? null : sessions.get(key(handle.sessionId));
        if (s == null) {
            throw new SQLException("Invalid SessionHandle: SessionHandle [" + hex(handle) + "]", "HY000");
        }
        return s;
    }

    private static String hex(SessionHandle handle) {
        StringBuilder sb = new StringBuilder();
        if (handle != null && handle.sessionId != null) {
            for (byte b : handle.sessionId.getGuid()) {
                sb.append(String.format("%02x", b));
            }
        }
        return sb.toString();
    }

    private Operation operation(OperationHandle handle) throws SQLException {
        if (handle != null) {
            for (Session s : sessions.values()) {
                Operation op = s.operations.get(key(handle.operationId));
                if (op != null) {
                    return op;
                }
            }
        }
        throw new SQLException("Invalid OperationHandle: the operation does not exist or was closed", "HY000");
    }

    /** Registers a finished operation (or one in ERROR when result is null and error is set). */
    private OperationHandle register(Session s, OperationType type, Result result, String error) {
        OperationHandle h = new OperationHandle(newId(), type, true);
        s.operations.put(key(h.operationId), new Operation(h, result,
                error == null ? OperationState.FINISHED_STATE : OperationState.ERROR_STATE, error));
        return h;
    }

    @Override
    public OpenSessionResponse openSession(OpenSessionRequest req) {
        OpenSessionResponse resp = new OpenSessionResponse(ok());
        try {
            long protocol = req.isSetClientProtocolValue() ? req.clientProtocolValue
                    : req.clientProtocol == null ? 0 : req.clientProtocol.getValue();
            Session s = new Session(DriverManager.getConnection(H2_URL, "sa", ""),
                    protocol >= ProtocolVersion.HIVE_CLI_SERVICE_PROTOCOL_V6.getValue());
            String schema = "default";
            if (req.initialNamespace != null && req.initialNamespace.schemaName != null) {
                schema = req.initialNamespace.schemaName;
            }
            try {
                if (req.initialNamespace != null && req.initialNamespace.catalogName != null) {
                    SparkGlue.useCatalog(s, req.initialNamespace.catalogName);
                }
                SparkGlue.useSchema(s, schema);
            } catch (SQLException e) {
                s.conn.close();
                throw e;
            }
            if (req.configuration != null) {
                s.conf.putAll(req.configuration);
            }
            HandleIdentifier id = newId();
            sessions.put(key(id), s);
            resp.setSessionHandle(new SessionHandle(id));
            resp.setInitialNamespace(new SessionConfig().setCatalogName(s.conn.getCatalog()).setSchemaName(schema));
            resp.setCanUseMultipleCatalogs(req.isSetMultipleCatalogs() && req.multipleCatalogs);
            if (req.infoKeys != null) {
                List<StringValue> values = new ArrayList<>();
                for (InfoType t : req.infoKeys) {
                    values.add(new StringValue().setValue(info(t)));
                }
                resp.setInfoValues(values);
            }
        } catch (Exception e) {
            resp.setStatus(error(e));
        }
        return resp;
    }

    private static String info(InfoType t) {
        // Every info type other than the DBMS name and version gets a null value here. HiveServer2
        // also answers other info types, such as CLI_SERVER_NAME, and rejects unrecognised ones
        // with an error status.
        return t == InfoType.CLI_DBMS_NAME ? DBMS_NAME : t == InfoType.CLI_DBMS_VER ? version() : null;
    }

    @Override
    public CloseSessionResponse closeSession(CloseSessionRequest req) {
        Session s = req.sessionHandle == null ? null : sessions.remove(key(req.sessionHandle.sessionId));
        if (s == null) {
            return new CloseSessionResponse(error("Session does not exist!", "HY000"));
        }
        try {
            s.conn.close();
        } catch (SQLException ignored) {
        }
        return new CloseSessionResponse(ok());
    }

    @Override
    public GetInfoResponse getInfo(GetInfoRequest req) {
        try {
            session(req.sessionHandle);
            return new GetInfoResponse(ok(), InfoValue.stringValue(info(req.infoType)));
        } catch (Exception e) {
            return new GetInfoResponse(error(e), InfoValue.stringValue(""));
        }
    }

    @Override
    public ExecuteStatementResponse executeStatement(ExecuteStatementRequest req) {
        ExecuteStatementResponse resp = new ExecuteStatementResponse(ok());
        Session s;
        try {
            s = session(req.sessionHandle);
        } catch (SQLException e) {
            resp.setStatus(error(e));
            return resp;
        }
        if (req.runAsync) {
            // An asynchronous statement reports its error in its status.
            Operation op = new Operation(new OperationHandle(newId(), OperationType.EXECUTE_STATEMENT, true), null,
                    OperationState.RUNNING_STATE, null);
            s.operations.put(key(op.handle.operationId), op);
            Future<?> running = background.submit(() -> {
                try {
                    op.end(run(s, req), null);
                } catch (Exception e) {
                    op.end(null, e.getMessage());
                }
            });
            try {
                // HiveServer2 hands back the handle of an asynchronous statement as soon as the
                // statement is queued. Here the reply is held until the statement ends or the wait
                // runs out, whichever comes first.
                running.get(ASYNC_WAIT_MILLIS, TimeUnit.MILLISECONDS);
            } catch (Exception stillRunning) {
            }
            resp.setOperationHandle(op.handle);
            return resp;
        }
        try {
            resp.setOperationHandle(register(s, OperationType.EXECUTE_STATEMENT, run(s, req), null));
        } catch (Exception e) {
            resp.setStatus(error(e));
        }
        return resp;
    }

    private static Result run(Session s, ExecuteStatementRequest req) throws Exception {
        synchronized (s) {
            // Only the statement text and the three result-format flags are read from the request.
            // A per-statement configuration overlay or a query timeout therefore has no effect
            // here, whereas HiveServer2 applies both to the operation.
            Result r = SparkGlue.execute(s, req.statement);
            r.links = req.arrowResults && req.downloadResults;
            r.lz4 = r.links && req.compressedResults;
            return r;
        }
    }

    /** Runs a metadata call on the session and registers its rows as a finished operation. */
    private interface Metadata {
        Result run(Session s) throws Exception;
    }

    private OperationHandle metadata(SessionHandle handle, OperationType type, Metadata call) throws Exception {
        Session s = session(handle);
        synchronized (s) {
            return register(s, type, call.run(s), null);
        }
    }

    @Override
    public GetSchemasResponse getSchemas(GetSchemasRequest req) {
        GetSchemasResponse resp = new GetSchemasResponse(ok());
        try {
            resp.setOperationHandle(metadata(req.sessionHandle, OperationType.GET_SCHEMAS,
                    s -> SparkGlue.schemas(s, req.catalogName, req.schemaName)));
        } catch (Exception e) {
            resp.setStatus(error(e));
        }
        return resp;
    }

    @Override
    public GetTablesResponse getTables(GetTablesRequest req) {
        GetTablesResponse resp = new GetTablesResponse(ok());
        try {
            resp.setOperationHandle(metadata(req.sessionHandle, OperationType.GET_TABLES,
                    s -> SparkGlue.tables(s, req.catalogName, req.schemaName, req.tableName, req.tableTypes)));
        } catch (Exception e) {
            resp.setStatus(error(e));
        }
        return resp;
    }

    @Override
    public GetColumnsResponse getColumns(GetColumnsRequest req) {
        GetColumnsResponse resp = new GetColumnsResponse(ok());
        try {
            resp.setOperationHandle(metadata(req.sessionHandle, OperationType.GET_COLUMNS,
                    s -> SparkGlue.columns(s, req.catalogName, req.schemaName, req.tableName, req.columnName)));
        } catch (Exception e) {
            resp.setStatus(error(e));
        }
        return resp;
    }

    @Override
    public GetPrimaryKeysResponse getPrimaryKeys(GetPrimaryKeysRequest req) {
        GetPrimaryKeysResponse resp = new GetPrimaryKeysResponse(ok());
        try {
            resp.setOperationHandle(metadata(req.sessionHandle, OperationType.UNKNOWN,
                    s -> SparkGlue.primaryKeys(s, req.catalogName, req.schemaName, req.tableName)));
        } catch (Exception e) {
            resp.setStatus(error(e));
        }
        return resp;
    }

    @Override
    public GetCrossReferenceResponse getCrossReference(GetCrossReferenceRequest req) {
        GetCrossReferenceResponse resp = new GetCrossReferenceResponse(ok());
        try {
            resp.setOperationHandle(metadata(req.sessionHandle, OperationType.UNKNOWN,
                    s -> SparkGlue.crossReference(s, req.parentCatalogName, req.parentSchemaName, req.parentTableName,
                            req.foreignCatalogName, req.foreignSchemaName, req.foreignTableName)));
        } catch (Exception e) {
            resp.setStatus(error(e));
        }
        return resp;
    }

    @Override
    public GetOperationStatusResponse getOperationStatus(GetOperationStatusRequest req) {
        GetOperationStatusResponse resp = new GetOperationStatusResponse(ok());
        try {
            Operation op = operation(req.operationHandle);
            synchronized (op) {
                // A short long-poll, as HiveServer2 does, so a client polling a running statement doesn't spin.
                if (op.state == OperationState.RUNNING_STATE) {
                    op.wait(100);
                }
            }
            resp.setOperationState(op.state);
            if (op.error != null) {
                resp.setErrorMessage(op.error);
                resp.setErrorDetails("{\"errorClass\":\"STANDIN_ERROR\",\"message\":" + quote(op.error) + "}");
            }
        } catch (Exception e) {
            resp.setStatus(error(e));
        }
        return resp;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    @Override
    public CancelOperationResponse cancelOperation(CancelOperationRequest req) {
        try {
            Operation op = operation(req.operationHandle);
            if (op.state != OperationState.CLOSED_STATE) {
                // Canceling only changes the recorded state. A statement still running in the
                // background keeps executing on the session's H2 connection until it completes,
                // and end() then leaves the state CANCELED. HiveServer2 instead interrupts the
                // running query. A FINISHED operation can also be marked CANCELED here.
                op.state = OperationState.CANCELED_STATE;
            }
            return new CancelOperationResponse(ok());
        } catch (Exception e) {
            return new CancelOperationResponse(error(e));
        }
    }

    @Override
    public CloseOperationResponse closeOperation(CloseOperationRequest req) {
        try {
            Operation op = operation(req.operationHandle);
            op.state = OperationState.CLOSED_STATE;
            CloudFetch.drop(op.result);
            for (Session s : sessions.values()) {
                s.operations.remove(key(req.operationHandle.operationId));
            }
            return new CloseOperationResponse(ok());
        } catch (Exception e) {
            return new CloseOperationResponse(error(e));
        }
    }

    @Override
    public ResultSetMetadataResponse getResultSetMetadata(ResultSetMetadataRequest req) {
        ResultSetMetadataResponse resp = new ResultSetMetadataResponse(ok());
        try {
            Operation op = ready(req.operationHandle);
            List<ColumnDesc> cols = new ArrayList<>();
            for (int i = 0; i < op.result.names.size(); i++) {
                cols.add(new ColumnDesc(op.result.names.get(i), typeDesc(op.result.types.get(i)), i + 1));
            }
            resp.setSchema(new TableSchema(cols));
            resp.setResultFormat(sessionOf(op).columnar ? RowSetType.COLUMN_BASED_SET : RowSetType.ROW_BASED_SET);
            if (op.result.links) {
                resp.setResultFormat(RowSetType.URL_BASED_SET);
                resp.setLz4Compressed(op.result.lz4);
                resp.setArrowSchema(CloudFetch.schemaBytes(op.result));
            }
        } catch (Exception e) {
            resp.setStatus(error(e));
        }
        return resp;
    }

    private Operation ready(OperationHandle handle) throws SQLException {
        Operation op = operation(handle);
        if (op.state != OperationState.FINISHED_STATE) {
            throw new SQLException("Expected state FINISHED, but found " + op.state, "HY000");
        }
        return op;
    }

    private Session sessionOf(Operation op) {
        for (Session s : sessions.values()) {
            if (s.operations.containsValue(op)) {
                return s;
            }
        }
        throw new IllegalStateException("operation without session");
    }

    @Override
    public FetchResultsResponse fetchResults(FetchResultsRequest req) {
        FetchResultsResponse resp = new FetchResultsResponse(ok());
        try {
            Operation op = ready(req.operationHandle);
            Result r = op.result;
            // Every orientation other than FETCH_FIRST is treated as fetch-next and continues from
            // the stored position. HiveServer2 rejects orientations other than FETCH_NEXT and
            // FETCH_FIRST with an error.
            if (req.orientation == FetchOrientation.FETCH_FIRST) {
                r.position = 0;
            }
            int from = r.position;
            int to = (int) Math.min(r.rows.size(), from + Math.max(0, Math.min(req.maxRows, Integer.MAX_VALUE)));
            r.position = to;
            resp.setResults(r.links ? CloudFetch.rowSet(r, from, to, r.lz4) : RowSets.build(r, from, to, sessionOf(op).columnar));
            resp.setHasMoreRows(to < r.rows.size());
        } catch (Exception e) {
            resp.setStatus(error(e));
        }
        return resp;
    }

    /** Spark type name to the protocol's type descriptor; DECIMAL carries precision and scale. */
    static TypeDesc typeDesc(String sparkType) {
        PrimitiveTypeEntry entry = new PrimitiveTypeEntry(RowSets.typeId(sparkType));
        if (entry.type == TypeId.DECIMAL_TYPE) {
            int[] ps = SparkGlue.decimalDigits(sparkType);
            Map<String, TypeQualifierValue> q = new HashMap<>();
            q.put("precision", TypeQualifierValue.i32Value(ps[0]));
            q.put("scale", TypeQualifierValue.i32Value(ps[1]));
            entry.setTypeQualifiers(new TypeQualifiers(q));
        }
        List<TypeEntry> types = new ArrayList<>();
        types.add(TypeEntry.primitiveEntry(entry));
        return new TypeDesc(types);
    }

    /** Result rows as a protocol row set: column-based from protocol V6 on, row-based before. */
    static final class RowSets {
        static TypeId typeId(String sparkType) {
            String t = sparkType.toLowerCase();
            int cut = t.indexOf('(');
            cut = cut < 0 ? t.indexOf('<') : cut;
            switch (cut < 0 ? t : t.substring(0, cut)) {
                case "boolean": return TypeId.BOOLEAN_TYPE;
                case "tinyint": return TypeId.TINYINT_TYPE;
                case "smallint": return TypeId.SMALLINT_TYPE;
                case "int": return TypeId.INT_TYPE;
                case "bigint": return TypeId.BIGINT_TYPE;
                case "float": return TypeId.FLOAT_TYPE;
                case "double": return TypeId.DOUBLE_TYPE;
                case "decimal": return TypeId.DECIMAL_TYPE;
                case "date": return TypeId.DATE_TYPE;
                case "timestamp": return TypeId.TIMESTAMP_TYPE;
                case "binary": return TypeId.BINARY_TYPE;
                case "array": return TypeId.ARRAY_TYPE;
                case "map": return TypeId.MAP_TYPE;
                case "struct": return TypeId.STRUCT_TYPE;
                case "void": return TypeId.NULL_TYPE;
                default: return TypeId.STRING_TYPE;
            }
        }

        static RowSet build(Result r, int from, int to, boolean columnar) {
            RowSet set = new RowSet(from, new ArrayList<>());
            int n = to - from;
            if (columnar) {
                List<Column> columns = new ArrayList<>();
                for (int c = 0; c < r.names.size(); c++) {
                    TypeId t = typeId(r.types.get(c));
                    ByteBuffer nulls = ByteBuffer.allocate((n + 7) / 8);
                    List<Object> values = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        Object v = r.rows.get(from + i)[c];
                        if (v == null) {
                            nulls.put(i / 8, (byte) (nulls.get(i / 8) | (1 << (i % 8))));
                        }
                        values.add(value(t, v));
                    }
                    columns.add(column(t, values, nulls));
                }
                set.setColumns(columns);
            } else {
                for (int i = from; i < to; i++) {
                    List<ColumnValue> vals = new ArrayList<>();
                    for (int c = 0; c < r.names.size(); c++) {
                        vals.add(cell(typeId(r.types.get(c)), r.rows.get(i)[c]));
                    }
                    set.rows.add(new Row(vals));
                }
            }
            return set;
        }

        /** The value as the protocol carries it for the type; a null becomes the type's zero. */
        static Object value(TypeId t, Object v) {
            switch (t) {
                case BOOLEAN_TYPE: return v != null && (Boolean) v;
                case TINYINT_TYPE: return v == null ? (byte) 0 : ((Number) v).byteValue();
                case SMALLINT_TYPE: return v == null ? (short) 0 : ((Number) v).shortValue();
                case INT_TYPE: return v == null ? 0 : ((Number) v).intValue();
                case BIGINT_TYPE: return v == null ? 0L : ((Number) v).longValue();
                case FLOAT_TYPE:
                case DOUBLE_TYPE: return v == null ? 0d : ((Number) v).doubleValue();
                case BINARY_TYPE: return ByteBuffer.wrap(v == null ? new byte[0] : (byte[]) v);
                default: return v == null ? "" : SparkGlue.text(v);
            }
        }

        @SuppressWarnings("unchecked")
        private static Column column(TypeId t, List<?> values, ByteBuffer nulls) {
            switch (t) {
                case BOOLEAN_TYPE: return Column.boolVal(new BoolColumn((List<Boolean>) values, nulls));
                case TINYINT_TYPE: return Column.byteVal(new ByteColumn((List<Byte>) values, nulls));
                case SMALLINT_TYPE: return Column.i16Val(new I16Column((List<Short>) values, nulls));
                case INT_TYPE: return Column.i32Val(new I32Column((List<Integer>) values, nulls));
                case BIGINT_TYPE: return Column.i64Val(new I64Column((List<Long>) values, nulls));
                case FLOAT_TYPE:
                case DOUBLE_TYPE: return Column.doubleVal(new DoubleColumn((List<Double>) values, nulls));
                case BINARY_TYPE: return Column.binaryVal(new BinaryColumn((List<ByteBuffer>) values, nulls));
                default: return Column.stringVal(new StringColumn((List<String>) values, nulls));
            }
        }

        private static ColumnValue cell(TypeId t, Object v) {
            Object x = value(t, v);
            switch (t) {
                case BOOLEAN_TYPE: return ColumnValue.boolVal(v == null ? new BoolValue() : new BoolValue().setValue((Boolean) x));
                case TINYINT_TYPE: return ColumnValue.byteVal(v == null ? new ByteValue() : new ByteValue().setValue((Byte) x));
                case SMALLINT_TYPE: return ColumnValue.i16Val(v == null ? new I16Value() : new I16Value().setValue((Short) x));
                case INT_TYPE: return ColumnValue.i32Val(v == null ? new I32Value() : new I32Value().setValue((Integer) x));
                case BIGINT_TYPE: return ColumnValue.i64Val(v == null ? new I64Value() : new I64Value().setValue((Long) x));
                case FLOAT_TYPE:
                case DOUBLE_TYPE: return ColumnValue.doubleVal(v == null ? new DoubleValue() : new DoubleValue().setValue((Double) x));
                case BINARY_TYPE:
                    // Row-based sets carry binary values as text.
                    return ColumnValue.stringVal(v == null ? new StringValue()
                            : new StringValue().setValue(new String((byte[]) v, java.nio.charset.StandardCharsets.ISO_8859_1)));
                default: return ColumnValue.stringVal(v == null ? new StringValue() : new StringValue().setValue((String) x));
            }
        }
    }
}
