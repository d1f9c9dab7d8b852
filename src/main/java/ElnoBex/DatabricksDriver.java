/*
 * Connects to a Hive-compatible Thrift CLI service and answers metadata, query and batch calls
 * over one shared session. connectWithConfig loads context properties through applyConfig, may
 * rewrite the host list from ZooKeeper or FailoverHosts, opens the session over the transport
 * built by createTransport, and reopens it when detectServerVersion picks a protocol. Metadata
 * comes from Thrift catalog requests or from SHOW and DESCRIBE statements, chosen by context
 * flags. runQuery and runPlanQuery poll the operation state and wrap the handle in a result set,
 * and cleanupFailedOperation recovers after failures. BatchUploader chunks batched INSERT and
 * DELETE rows, which are sent as SQL or as an uploaded CSV file.
 */
package ElnoBex;

import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.apache.thrift.protocol.TBinaryProtocol;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds one driver connection. The constructor stores the context and an empty
 * ConnectionProperties, and applyConfig fills in the properties later. connect must run before the
 * metadata and query methods, which dereference session directly. The batch fields batches,
 * batchCount and batchErrors persist across addBatch and executeBatch until clearBatches resets
 * them.
 */
public class DatabricksDriver implements DataConnection, StatementExecutor, BatchExecutor
{

    /**
     * Ignored; isTransactional reports false, so no commit mode is kept.
     */
    @Override
    public void setAutoCommit(boolean bAutoCommit) throws Exception
    {
    }
    @Override
    public boolean isTransactional() throws Exception
    {
        return false;
    }
    @Override
    public void clearWarnings() throws Exception
    {
    }
    @Override
    public void flushWarnings() throws Exception
    {
    }
    /**
     * Ignored; result sets take their page size from connParams.pageSize, which applyConfig reads
     * from the PageSize property, whatever value the caller passes here.
     */
    @Override
    public void setFetchSize(int rows) throws Exception
    {
    }
    @Override
    public void resetState() throws Exception
    {
    }

    @Override
    public CatalogEntry[] getCatalogs() throws Exception
    {
        // Always reports exactly one catalog, the context's catalog name; the server is not asked.
        return CatalogEntry.fromNames(new String[] { context.getCatalogName() });
    }

    @Override
    public SchemaEntry[] getSchemas(String catalog) throws Exception
    {
        List schemas = new ArrayList();
        // A configured database narrows the answer to that single schema without contacting the
        // server, and the catalog argument is then ignored.
        if ( !StringUtils.isEmpty(connParams.database))
        {
            schemas.add(new SchemaEntry(context.getCatalogName(), connParams.database, null));
            return (SchemaEntry[]) schemas.toArray(new SchemaEntry[schemas.size()]);
        }
        // UseShowDatabasesQuery defaults to false; either it or IS_SPARK sends the request to
        // showDatabases, which runs SHOW DATABASES instead of the Thrift GetSchemas call below.
        boolean useShowDatabases = StringUtils.parseBoolean(context.getProperty("UseShowDatabasesQuery"), false);
        if (  IS_SPARK || useShowDatabases)
        {
            return showDatabases();
        }

        logMessage(connParams.connectionName, connParams.logSink, 2, ("Executing Query: " + "GetSchemasReq"));
        ResultIterator rowset = null;
        // Locking the session object keeps the request, the metadata read and the row fetching of
        // this call from interleaving with runQuery or queryTables on the same connection, which
        // lock the same object; getLock() then guards each single client call.
        synchronized(session)
        {
            SessionHandle sessHandle = session.sessionHandle;
            OperationHandle opHandle = null;
            try
            {
                Object sync = session.getLock();
                GetSchemasRequest schemasReq = new GetSchemasRequest(sessHandle);
                // An empty or null catalog leaves the request unfiltered, so schemas of every
                // catalog the server reports come back.
                if ( !StringUtils.isEmpty(catalog))
                    schemasReq.setCatalogName(catalog);
                GetSchemasResponse schemasResp = null;
                synchronized(sync)
                {
                    schemasResp = session.client.getSchemas(schemasReq);
                }
                // The handle is taken before the status check, so a failed status still reaches
                // cleanupFailedOperation with a handle to cancel and close.
                opHandle = schemasResp.getOperationHandle();
                checkStatus(schemasResp.getStatus(), connParams);
                ResultSetMetadataResponse fetchResp = null;
                synchronized(sync)
                {
                    fetchResp = session.client.getResultSetMetadata(new ResultSetMetadataRequest(opHandle));
                }
                checkStatus(schemasResp.getStatus(), connParams);
                // Protocol versions 5 and up pick ColumnarResultSet and older ones RowResultSet;
                // the same test is used wherever this class wraps an operation handle.
                if ( session.protocolVersion >= 5 )
                    rowset = new ColumnarResultSet(null, fetchResp.getSchema(), schemasResp.getOperationHandle(), session, connParams.pageSize, connParams.resultQueueSize, null, (HiveMetadata)session.metadata);
                else
                    rowset = new RowResultSet(null, fetchResp.getSchema(), schemasResp.getOperationHandle(), session, connParams.pageSize, connParams.resultQueueSize, null, (HiveMetadata)session.metadata);
                while ( rowset.next())
                {
                    String catalogName = "";
                    // GetSchemas rows carry the schema name in column 0 and, when a second column
                    // exists, the catalog in column 1; a missing or empty catalog falls back to
                    // the context catalog name.
                    if ( rowset.getColumnCount() > 1)
                        catalogName = (String)rowset.getValue(1, java.sql.Types.VARCHAR);
                    if ( StringUtils.isEmpty(catalogName))
                        catalogName = context.getCatalogName();
                    schemas.add(new SchemaEntry(catalogName, (String)rowset.getValue(0, java.sql.Types.VARCHAR), null));
                }

                logMessage(connParams.connectionName, connParams.logSink, 2, ("Executed Query: " + "GetSchemasReq"));
            }
            catch ( Exception ex)
            {
                // Cancels and closes the operation if a handle was obtained, or reopens the
                // session after a transport failure, before the error is rethrown wrapped in
                // DataContextException.
                cleanupFailedOperation(opHandle, session, connParams, ex);
                throw new DataContextException("HiveDataContext", StringUtils.describe(ex), ex);
            }
            finally
            {
                if ( rowset != null)
                    rowset.close();
            }
        }
        return (SchemaEntry[]) schemas.toArray(new SchemaEntry[schemas.size()]);
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String filterSchema, String filterTable, String filterColumn) throws Exception
    {
        // With UseDescTableQuery set, columns come from a DESC statement parsed by DescribeQuery
        // and the column filter is not applied; otherwise fetchColumns runs the Thrift GetColumns
        // request.
        boolean useDescTable = StringUtils.parseBoolean(context.getProperty("UseDescTableQuery"), false);
        if (useDescTable)
        {
            TableName table = new TableName(catalog, filterSchema, filterTable);
            TypeProvider ti = getTypeInfo(session);
            DescribeQuery descQuery = new DescribeQuery(session, connParams, ti, this);
            return descQuery.readColumns(table);
        }
        // Only a null schema falls back to the configured database; an empty string is passed
        // through unchanged.
        return fetchColumns(catalog, filterSchema == null ? connParams.database : filterSchema, filterTable, filterColumn);
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws Exception
    {
        // Returns null rather than an empty array, so callers must test for null.
        return null;
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schemaPattern, String tableNamePattern) throws Exception
    {
        return new IndexInfo[0];
    }

    /**
     * DatabricksDataContext overrides this and the three below; the base reports no keys.
     */
    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception
    {
        return new PrimaryKeyInfo[0];
    }

    @Override
    public RowIdentifierInfo[] getBestRowIdentifier(String catalog, String schema, String table, int scope) throws Exception
    {
        return new RowIdentifierInfo[0];
    }

    @Override
    public ImportedKeyInfo[] getImportedKeys(String catalog, String schema, String table) throws Exception
    {
        return new ImportedKeyInfo[0];
    }

    @Override
    public ExportedKeyInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception
    {
        return new ExportedKeyInfo[0];
    }

    @Override
    public TableEntry[] getTables(String catalog, String filterSchema, String filterTable, String asTypes[]) throws Exception
    {
        // A null type list asks for both tables and views; otherwise only the names "TABLE" and
        // "VIEW" in the list are honored and other types add nothing. Tables are always listed
        // before views.
        List tables = new ArrayList();
        if ( asTypes == null)
        {
            addTables(tables, getTableEntries(catalog, filterSchema, filterTable));
            addTables(tables, getViewEntries(catalog, filterSchema, filterTable));
        } else
        {
            if ( StringUtils.arrayContains(asTypes, "TABLE"))
                addTables(tables, getTableEntries(catalog, filterSchema, filterTable));
            if ( StringUtils.arrayContains(asTypes, "VIEW"))
                addTables(tables, getViewEntries(catalog, filterSchema, filterTable));
        }
        return (TableEntry[]) tables.toArray(new TableEntry[tables.size()]);
    }

    @Override
    public TablePrivilegeInfo[] getTablePrivileges(String catalog, String filterSchema, String filterTable) throws Exception
    {
        // Privileges are not looked up when UseDescTableQuery is set or IS_SPARK is true;
        // otherwise ConnectionStringParser derives them from the session metadata.
        boolean useDescTable = StringUtils.parseBoolean(context.getProperty("UseDescTableQuery"), false);
        if ( IS_SPARK || useDescTable)
            return new TablePrivilegeInfo[0];
        else
            return ConnectionStringParser.getTablePrivileges((HiveMetadata)session.metadata, catalog, filterSchema, filterTable);
    }

    @Override
    public PrivilegeInfo[] getSuperTables(String catalog, String filterSchema, String filterTable) throws Exception
    {
        return new PrivilegeInfo[0];
    }

    @Override
    public SuperTypeInfo[] getSuperTypes(String catalog, String filterSchema, String filterType) throws Exception
    {
        return new SuperTypeInfo[0];
    }

    @Override
    public StatementHandle createStatement(RequestSpec spec) throws Exception
    {
        // createStatementFor returns a statement only for SELECT * FROM NativeQuery(...), and
        // throws for other NativeQuery forms; every other request gets a plain SimpleStatement.
        StatementHandle handle = createStatementFor(context, spec);
        if ( handle != null)
            return handle;
        else
            return new SimpleStatement(context, spec);
    }

    @Override
    public ProcedureColumnsResult getProcedureColumns(StatementHandle statement) throws Exception
    {
        return null;
    }

    @Override
    public ResultIterator executeStatement(StatementHandle stmt, Parameters paramValues, int pageSize) throws Exception
    {
        StatementRequest plan = stmt.getRequest().getQuery();
        boolean executePassthrough = connParams.queryPassthrough;
        // Passthrough, set for the whole connection by QueryPassthrough or per statement, binds
        // the parameters into the SQL text and runs it synchronously through executeQuery,
        // skipping plan rewriting.
        if ( executePassthrough || stmt.isPassthrough())
        {
            String query = ConnectionStringParser.bindParameters(plan.getSql(), paramValues);
            return executeQuery(session, connParams, query);
        }
        // Without a parsed statement node there is nothing for the SQL builder to rewrite, so the
        // raw text takes the same path as passthrough.
        if ( plan.getNode() == null)
        {
            String query = ConnectionStringParser.bindParameters(plan.getSql(), paramValues);
            return executeQuery(session, connParams, query);
        }
        HiveSqlBuilder queryBuilder = new HiveSqlBuilder(session);
        SqlOptions options = HiveSqlBuilder.DIALECT.newOptions();
        queryBuilder.setOptions(options);
        // SELECT statements go through executePlan, which rewrites aggregates, binds parameters
        // and runs the query asynchronously with the builder's fetch callback.
        if ( plan.getSelect() != null)
            return executePlan(session, connParams, plan, paramValues, queryBuilder);
        if ( plan.getInsert() != null)
        {
            // buildInsertSql builds the INSERT text from the table's column list, and it runs
            // asynchronously, so AsyncQueryTimeout applies.
            String query = buildInsertSql(plan, paramValues);
            return runQuery(session, connParams, query, true);
        }
        // For other statements, withPredicates binds the parameters into the text and reparses it
        // before the builder regenerates dialect SQL from the node.
        if ( paramValues != null && paramValues.size() > 0)
            plan = withPredicates(plan, paramValues);
        queryBuilder.setStatement(plan.getNode());
        String query = queryBuilder.getSql();
        return runQuery(session, connParams, query, true);
    }

    @Override
    public void testConnection() throws Exception
    {
        // An open session is tested in place with a CLI_DBMS_NAME GetInfo call; a non-success
        // status throws from checkStatus.
        if ( session != null)
        {
            GetInfoResponse response = null;
            synchronized(session.getLock())
            {
                response = session.client.getInfo(new GetInfoRequest(session.sessionHandle, InfoType.CLI_DBMS_NAME));
            }
            if ( response != null)
                checkStatus(response.getStatus(), connParams);
            return;
        }

        applyConfig();
        // Timeout is given in seconds; the default 60 becomes 60000 milliseconds for the temporary
        // connection.
        int timeout = StringUtils.parseInt(context.getProperty("Timeout"), 60) * 1000;
        // A separate HiveConnection with its own transport is opened and closed here, so the
        // session field stays null.
        HiveConnection temp = new HiveConnection(connParams.connectionName, connParams.logFile, timeout);
        temp.setContext(context);
        try
        {
            openSession(temp, connParams);
            GetInfoResponse response = null;
            synchronized(temp.getLock())
            {
                response = temp.client.getInfo(new GetInfoRequest(temp.sessionHandle, InfoType.CLI_DBMS_NAME));
            }
            if ( response != null)
                checkStatus(response.getStatus(), connParams);
        }
        finally
        {
            if ( temp != null)
            {
                // Runs after success or failure, closing the Thrift session before its transport.
                closeSession(temp, connParams);
                temp.transport.close();
            }
        }
    }

    @Override
    public void connect() throws Exception
    {
        connectWithConfig();
    }

    @Override
    public void connectWithConfig() throws Exception
    {
        // Both timeouts are read in seconds and converted: the defaults 60 and 40 become 60000 and
        // 40000 milliseconds.
        int timeout = StringUtils.parseInt(context.getProperty("Timeout"), 60) * 1000;
        int zktimeout = StringUtils.parseInt(context.getProperty("ZooKeeperTimeout"), 40) * 1000;
        // applyConfig must run first, because the HiveConnection below is built from
        // connParams.connectionName and connParams.logFile.
        applyConfig();
        session = new HiveConnection(connParams.connectionName, connParams.logFile, timeout);
        session.setContext(context);
        DriverLogger logger = DriverLoggerFactory.getLogger(DatabricksDriver.class);
        if ( logger != null && (logger instanceof ConnectionLogger))
        {
            ((ConnectionLogger)logger).setSink(context.getLogSink());
            ((ConnectionLogger)logger).setLogLevel(StringUtils.parseInt(context.getProperty("Verbosity"), 0));
            ((ConnectionLogger)logger).setConnectionName(context.getProperty("_userconnection"));
        }
        // HasDiscoveryFromZooKeeper is written back as "true" after the first lookup. Later
        // connects therefore skip both branches and use the server and port lists already stored
        // in the context, which applyConfig has just read.
        boolean hasDiscovery = StringUtils.parseBoolean(context.getProperty("HasDiscoveryFromZooKeeper"), false);
        boolean useDiscovery = StringUtils.parseBoolean(context.getProperty("UseZooKeeperDiscovery"), false);
        if ( useDiscovery && !hasDiscovery)
        {
            String namespace = context.getProperty("ZooKeeperNamespace");
            // The ZooKeeper connect string is the configured server and port followed by
            // FailoverHosts; server "zk1", port 2181 and FailoverHosts "zk2:2181" give
            // "zk1:2181,zk2:2181".
            String url = (new StringBuilder()).append(connParams.server).append(":").append(connParams.port).append(",").append(context.getProperty("FailoverHosts")).toString();
            String discoveredUrl = discoverFromZooKeeper(url, namespace, zktimeout);
            // includeDefault is false, so only the discovered hosts become the server and port
            // lists.
            applyFailoverHosts(discoveredUrl, false);
            context.setProperty("HasDiscoveryFromZooKeeper", "true");
        } else
        if ( !useDiscovery)
            applyFailoverHosts(connParams.failoverHosts, true);
        try
        {
            openSession(session, connParams);
            synchronized(session)
            {
                // detectServerVersion may change connParams.protocolVersion, and the session is
                // then closed and reopened so that OpenSessionRequest carries the new version.
                // Holding the session lock keeps other operations out between the close and the
                // reopen.
                boolean sessionChanged = detectServerVersion(session, connParams);
                if ( sessionChanged)
                {
                    closeSession(session, connParams);
                    openSession(session, connParams);
                }
            }
            if ( !StringUtils.isEmpty(context.getProperty("ServerConfigurations")))
            {
                // Each comma-separated entry becomes its own statement: "a=1,b=2" runs "set a=1"
                // and then "set b=2", and drain consumes and closes each result.
                String params[] = StringUtils.splitList(context.getProperty("ServerConfigurations"), ",");
                for ( int i = 0; i < params.length; i++)
                {
                    String query = "set " + params[i];
                    drain(executeQuery(session, connParams, query));
                }
            }
            if ( !StringUtils.isEmpty(connParams.database))
            {
                // The dialect quotes the database name before the "use" statement, so a name with
                // special characters stays one identifier.
                String catalog = HiveSqlBuilder.DIALECT.quoteIdentifier(connParams.database);
                String query = "use " + catalog;
                drain(executeQuery(session, connParams, query));
            }
        }
        catch ( DataContextException e)
        {
            // Only DataContextException is logged here before it is rethrown; other exceptions
            // leave without this log entry.
            LogSink logsink = context.getLogSink();
            if ( logsink != null)
                logsink.log(1, LogCategory.GENERAL.withTag("CoreException"), e.getMessage());
            throw e;
        }
        try
        {
            // Any failure while parsing the flag leaves the upload path off.
            useUploadApi = StringUtils.parseBoolean(context.getProperty("UseDatabricksUploadApi"), false);
        }
        catch ( Exception err)
        {
            useUploadApi = false;
        }
        // The first upload batch after each connectWithConfig() creates the DBFS directory again.
        uploadDirCreated = false;
    }

    @Override
    public void disconnect() throws Exception
    {
        // Closes the Thrift session before its transport; a failure in either is logged with the
        // connection name and rethrown.
        if ( session != null)
            try
            {
                closeSession(session, connParams);
                session.transport.close();
            }
            catch ( Exception ex)
            {
                LogSink logsink = context.getLogSink();
                if ( logsink != null)
                    logsink.log(1, LogCategory.CONNECTION.withTag("CoreException"), (new StringBuilder()).append("Connection [").append(connParams.connectionName).append("] disconnect failed. Message [").append(StringUtils.describe(ex)).append("]").toString());
                throw ex;
            }
    }

    @Override
    public BatchExecutor getBatchExecutor() throws Exception
    {
        return null;
    }

    @Override
    public void releaseStatement(StatementHandle statement) throws Exception
    {
    }

    @Override
    public void addBatch(StatementHandle statement, StatementRequest query) throws Exception
    {
        addBatch(statement, query, null);
    }

    @Override
    public void addBatch(StatementHandle statement, StatementRequest query, Parameters params) throws Exception
    {
        // Only INSERT and DELETE can be batched, and any other statement type is rejected before
        // any batch state changes.
        if ( query.getType() != StatementType.INSERT && query.getType() != StatementType.DELETE)
            throw new DataContextException("CoreException", "Only the INSERT and DELETE operation supported.");
        if ( batches == null)
            batches = new ArrayList<>();
        BatchUploader batch = null;
        // Only the most recent uploader is compared, so rows share one uploader only while the
        // same query repeats; queries A, A, B, A give three uploaders holding rows 0-1, row 2 and
        // row 3.
        if ( batches.size() > 0 )
            batch = batches.get(batches.size() - 1);
        if ( batch == null)
        {
            batch = new BatchUploader(query, context, connParams, session, useUploadApi);
            batches.add(batch);
        } else
        if ( !batch.getQuery().equals(query))
        {
            batch = new BatchUploader(query, context, connParams, session, useUploadApi);
            batches.add(batch);
        }
        // A DELETE switches the uploader to OR-joined WHERE conditions instead of value tuples.
        if ( query.getType() == StatementType.DELETE)
        {
            hasDeletes = true;
            batch.setDelete(true);
        }
        // batchCount is a row index across all uploaders; it marks chunk boundaries and is the
        // row's slot in the array executeBatch returns.
        batch.add(batchCount, params);
        batchCount++;
    }

    @Override
    public void clearBatches() throws Exception
    {
        // Resets the row counter, drops all uploaders and forgets recorded errors, so
        // getBatchStatus reports 1 for every row afterwards.
        batchCount = 0;
        if ( batches != null)
        {
            batches.clear();
            batches = null;
        }
        if ( batchErrors != null)
        {
            batchErrors.clear();
            batchErrors = null;
        }
    }

    @Override
    public int[] executeBatch() throws Exception
    {
        // With nothing queued the result is a one-element array holding 0, not an empty array.
        if ( batches == null || batches.size() == 0)
            return (new int[] {
                0
            });
        // One slot per row added since clearBatches; slots start at 0 and become 1 only for rows
        // whose chunk or upload succeeded.
        int updCount[] = new int[batchCount];
        StringBuilder sql = new StringBuilder();
        for ( int i = 0; i < batches.size(); i++)
        {
            Exception err = null;
            BatchUploader batch = batches.get(i);
            // Queues whatever text is still buffered as the last chunk, so hasChunks sees every
            // added row.
            batch.flush(batchCount);
            // The upload path needs UseDatabricksUploadApi and the plain VALUES form; with
            // insert-select syntax every chunk is sent as SQL.
            boolean useUpload = !batch.isInsertSelect() && useUploadApi;
            if ( useUpload)
            {
                // The upload directory is created once per connectWithConfig(), because it resets
                // uploadDirCreated. A failed mkdirs is only logged.
                if ( !uploadDirCreated)
                {
                    batch.createUploadDir();
                    uploadDirCreated = true;
                }
                // Each chunk's raw row text, with no statement header because usePath is true,
                // becomes lines of one local CSV file, and batchRange grows to cover all chunk
                // ranges; chunks [0,3) and [3,5) give [0,5).
                batch.createTempFile();
                int batchRange[] = {
                    -1, -1
                };
                while ( batch.hasChunks())
                {
                    sql.setLength(0);
                    Integer range[] = batch.nextChunk(sql, useUpload);
                    // -1 marks a bound not yet set, so the first chunk always sets both bounds.
                    if ( range[0].intValue() < batchRange[0] || batchRange[0] < 0)
                        batchRange[0] = range[0].intValue();
                    if ( range[1].intValue() > batchRange[1] || batchRange[1] < 0)
                        batchRange[1] = range[1].intValue();
                    batch.write(sql.toString());
                    batch.write("\n");
                }
                batch.closeTempFile();
                // loaded turns true only after LOAD DATA succeeds. A failed load deletes the
                // uploaded file and is not rethrown, so those rows keep 0 and executeBatch moves
                // on to the next uploader.
                boolean loaded = false;
                try
                {
                    if ( batch.uploadTempFile())
                        try
                        {
                            batch.loadIntoTable(session);
                            loaded = true;
                        }
                        catch ( Exception loadErr)
                        {
                            batch.deleteUploadedFile();
                        }
                    else
                    {
                        batch.deleteUploadedFile();
                    }
                }
                finally
                {
                    // The local file is deleted whether or not the upload threw; an exception from
                    // uploadTempFile still propagates after this block.
                    batch.deleteTempFile();
                    if ( loaded)
                        for ( int k = batchRange[0]; k < batchRange[1]; k++)
                            updCount[k] = 1;
                }
                // Rows sent by upload skip the per-chunk SQL loop below.
                continue;
            }
            while ( batch.hasChunks())
            {
                sql.setLength(0);
                // With usePath false, nextChunk prefixes the INSERT or DELETE header, so each
                // chunk becomes a complete statement that runs synchronously.
                Integer range[] = batch.nextChunk(sql, useUpload);
                try
                {
                    executeQuery(session, connParams, sql.toString());
                }
                catch ( Exception err1)
                {
                    err = err1;
                    if ( batchErrors == null)
                        batchErrors = new Hashtable<>();
                    // The failure is stored with its row range so that getBatchStatus and
                    // getBatchException can find it by row; the loop goes on with the next chunk.
                    batchErrors.put(err1, range);
                }
                finally
                {
                    // Marks each row of this chunk's range 1 while no chunk of this uploader has
                    // set err, and 0 once err is set.
                    for ( int k = range[0].intValue(); k < range[1].intValue(); k++)
                        updCount[k] = err != null ? 0 : 1;

                }
            }
        }

        return updCount;
    }

    @Override
    public int getBatchStatus(int rowIndex)
    {
        // A row gets 1 unless it falls inside a stored failed range, whose end is exclusive; with
        // failed range {3,5}, rows 3 and 4 give 0 and row 5 gives 1.
        if ( batchErrors == null)
            return 1;
        Enumeration errors = batchErrors.keys();
        while ( errors.hasMoreElements())
        {
            Integer ranges[] = batchErrors.get((Exception)errors.nextElement());
            if ( ranges != null && ranges.length == 2 && rowIndex >= ranges[0].intValue() && rowIndex < ranges[1].intValue())
                return 0;
        }

        return 1;
    }

    @Override
    public Exception getBatchException(int rowIndex)
    {
        // Uses the same range search as getBatchStatus but returns the stored exception; null
        // means the row did not fail or no errors were recorded. Hashtable keys come back in no
        // fixed order.
        if ( batchErrors == null)
            return null;
        Enumeration errors = batchErrors.keys();
        for ( ; errors.hasMoreElements();)
        {
            Exception err = (Exception)errors.nextElement();
            Integer ranges[] = batchErrors.get(err);
            if ( ranges != null && ranges.length == 2 && rowIndex >= ranges[0].intValue() && rowIndex < ranges[1].intValue())
                return err;
        }

        return null;
    }

    @Override
    public int getBatchSize()
    {
        // Counts rows, not uploaders, and gives zero after clearBatches.
        if ( batches == null)
            return 0;
        else
            return batchCount;
    }

    @Override
    public boolean handleConnectionError(Exception ex)
    {
        // Only session errors are handled: an InvalidSessionException, or any exception whose
        // message contains "Invalid SessionHandle" ignoring case; everything else returns false at
        // once.
        boolean result = true;
        String errorSource = null;
        String errMessage = ex.getMessage();
        if ( ex instanceof InvalidSessionException)
            errorSource = ((InvalidSessionException)ex).getSource();
        else
        if ( !StringUtils.contains(errMessage, "Invalid SessionHandle", true))
            return false;
        // A source of "Transport" drops the transport so that openSession builds a new one with
        // createTransport; otherwise the existing transport is reused.
        if ( !StringUtils.isEmpty(errorSource) && StringUtils.equalsIgnoreCase(errorSource, "Transport"))
            session.transport = null;
        // Returns true when the session reopens and also when reopening fails with
        // InvalidSessionException; any other failure returns false.
        try
        {
            openSession(session, connParams);
        }
        catch ( InvalidSessionException err)
        {
            result = true;
        }
        catch ( Exception err)
        {
            result = false;
        }
        return result;
    }

    @Override
    public void reportError(Exception ex)
    {
    }

    protected SchemaEntry[] showDatabases() throws Exception
    {
        // Requires a live transport; the first column of each row is taken as a schema name under
        // the context catalog.
        ensureConnected(session);
        List schemas = new ArrayList();
        ResultIterator rowset = null;
        rowset = executeQuery(session, connParams, "SHOW DATABASES");
        try
        {
            while ( rowset.next())
            {
                String name = (String)rowset.getValue(0, java.sql.Types.VARCHAR);
                SchemaEntry schema = new SchemaEntry(context.getCatalogName(), name, null);
                schemas.add(schema);
            }
        }
        finally
        {
            if ( rowset != null)
                rowset.close();
        }
        return (SchemaEntry[])schemas.toArray(new SchemaEntry[schemas.size()]);
    }

    /**
     * A null array adds nothing; entries are appended in their order.
     */
    private static void addTables(List<TableEntry> tables, TableEntry atable[])
    {
        if ( atable != null)
        {
            TableEntry atableinfo[] = atable;
            int i = 0;
            for ( int j = atableinfo.length; i < j; i++)
            {
                TableEntry table = atableinfo[i];
                tables.add(table);
            }

        }
    }

    private TableEntry[] getTableEntries(String catalog, String schemaName, String tableNamePattern) throws Exception
    {
        // UseShowTablesQuery or IS_SPARK lists names with SHOW TABLES through getTablesHive;
        // otherwise the Thrift GetTables request filtered to type TABLE is used.
        boolean useShowTablesQuery = StringUtils.parseBoolean(context.getProperty("UseShowTablesQuery"), false);
        if (  IS_SPARK || useShowTablesQuery)
            return getTablesHive(catalog, schemaName, tableNamePattern);
        else
            return queryTables(catalog, schemaName, tableNamePattern, "TABLE");
    }

    private TableEntry[] getViewEntries(String catalog, String schemaName, String tableNamePattern) throws Exception
    {
        // With IS_SPARK, views come from DESCRIBE output through getTablesSpark, and only when
        // DetectView is on; otherwise GetTables is filtered to type VIEW.
        if ( IS_SPARK)
        {
            if ( connParams.detectView)
                return getTablesSpark(catalog, schemaName, tableNamePattern);
            else
                return new TableEntry[0];
        } else
        {
            return queryTables(catalog, schemaName, tableNamePattern, "VIEW");
        }
    }

    /**
     * Runs one Thrift GetTables request limited to a single table type and reads the first five
     * columns of each row by position into a TableEntry.
     */
    private TableEntry[] queryTables(String catalog, String schemaName, String tableNamePattern, String tableType) throws Exception
    {
        logMessage(connParams.connectionName, connParams.logSink, 2, ("Executing Query: " + "GetTablesReq [" + tableType.toUpperCase() + "]"));
        ResultIterator rowset = null;
        List tables = new ArrayList();
        synchronized(session)
        {
            SessionHandle sessHandle = session.sessionHandle;
            OperationHandle opHandle = null;
            try
            {
                Object sync = session.getLock();
                GetTablesRequest tablesReq = new GetTablesRequest(sessHandle);
                if ( !StringUtils.isEmpty(catalog))
                    tablesReq.setCatalogName(catalog);
                if ( !StringUtils.isEmpty(schemaName))
                    tablesReq.setSchemaName(schemaName);
                if ( !StringUtils.isEmpty(tableNamePattern))
                    tablesReq.setTableName(tableNamePattern);
                // The type is uppercased, so "view" and "VIEW" make the same request.
                tablesReq.setTableTypes(java.util.Collections.singletonList(tableType.toUpperCase()));
                GetTablesResponse tablesResp = null;
                synchronized(sync)
                {
                    tablesResp = session.client.getTables(tablesReq);
                }
                checkStatus(tablesResp.getStatus(), connParams);
                opHandle = tablesResp.getOperationHandle();
                ResultSetMetadataResponse fetchResp = null;
                synchronized(sync)
                {
                    fetchResp = session.client.getResultSetMetadata(new ResultSetMetadataRequest(opHandle));
                }
                checkStatus(tablesResp.getStatus(), connParams);
                if ( session.protocolVersion >= 5 )
                    rowset = new ColumnarResultSet(null, fetchResp.getSchema(), tablesResp.getOperationHandle(), session, connParams.pageSize, connParams.resultQueueSize, null, (HiveMetadata)session.metadata);
                else
                    rowset = new RowResultSet(null, fetchResp.getSchema(), tablesResp.getOperationHandle(), session, connParams.pageSize, connParams.resultQueueSize, null, (HiveMetadata)session.metadata);
                while ( rowset.next())
                {
                    // An empty catalog column falls back to the context catalog name, as in
                    // getSchemas.
                    String catalogName = (String)rowset.getValue(0, java.sql.Types.VARCHAR);
                    if ( StringUtils.isEmpty(catalogName))
                        catalogName = context.getCatalogName();
                    tables.add(new TableEntry(catalogName, (String)rowset.getValue(1, java.sql.Types.VARCHAR), (String)rowset.getValue(2, java.sql.Types.VARCHAR), (String)rowset.getValue(3, java.sql.Types.VARCHAR), null, (String)rowset.getValue(4, java.sql.Types.VARCHAR), false, null));
                }

                logMessage(connParams.connectionName, connParams.logSink, 2, ("Executed Query: " + "GetTablesReq [" + tableType.toUpperCase() + "]"));
            }
            catch ( Exception ex)
            {
                // Outside Spark mode the operation is cleaned up and the error rethrown; with
                // IS_SPARK the error is logged at level 0 and any rows already read are returned.
                if ( !IS_SPARK)
                {
                    cleanupFailedOperation(opHandle, session, connParams, ex);
                    throw new DataContextException("HiveDataContext", StringUtils.describe(ex), ex);
                }
                logMessage(connParams.connectionName, connParams.logSink, 0, (new StringBuilder()).append("Error [GetTablesReq]: ").append(ex.getMessage()).toString());
            }
            finally
            {
                if ( rowset != null)
                    rowset.close();
            }
        }
        return (TableEntry[])tables.toArray(new TableEntry[tables.size()]);
    }

    /**
     * Scans every schema from getSchemas when no schema is given and lists table names per schema
     * with SHOW TABLES. With IS_SPARK it keeps only names that DESCRIBE reports as views;
     * otherwise every name comes back as a TABLE.
     */
    private TableEntry[] getTablesSpark(String catalog, String schemaName, String tableNamePattern) throws Exception
    {
        List tables = new ArrayList();
        List schemas = new ArrayList();
        if ( StringUtils.isEmpty(schemaName))
        {
            SchemaEntry schemaInfoList[] = getSchemas(catalog);
            for ( int i = 0; i < schemaInfoList.length; i++)
                schemas.add(schemaInfoList[i].getSchema());

        } else
        {
            schemas.add(schemaName);
        }
        for ( int i = 0; i < schemas.size(); i++)
        {
            String schema = (String)schemas.get(i);
            List tableNames;
            tableNames = listTableNames(schema, tableNamePattern);
            if ( IS_SPARK)
                addViewsFromDescribe(catalog, schema, tableNames, tables);
            else
            {
                for ( int k = 0; k < tableNames.size(); k++)
                    tables.add(new TableEntry(catalog, schema, (String)tableNames.get(k), "TABLE", null, null, false, null));
            }
        }

        return (TableEntry[])tables.toArray(new TableEntry[tables.size()]);
    }

    /**
     * Lists names like getTablesSpark. With IS_SPARK and DetectView it keeps names that DESCRIBE
     * reports as tables or as an unknown type; otherwise every name comes back as a TABLE without
     * a DESCRIBE per table.
     */
    private TableEntry[] getTablesHive(String catalog, String schemaName, String tableNamePattern) throws Exception
    {
        List tables = new ArrayList();
        List schemas = new ArrayList();
        if ( StringUtils.isEmpty(schemaName))
        {
            SchemaEntry schemaInfoList[] = getSchemas(catalog);
            for ( int i = 0; i < schemaInfoList.length; i++)
                schemas.add(schemaInfoList[i].getSchema());

        } else
        {
            schemas.add(schemaName);
        }
        for ( int i = 0; i < schemas.size(); i++)
        {
            String schema = (String)schemas.get(i);
            List tableNames;
            tableNames = listTableNames(schema, tableNamePattern);
            if ( IS_SPARK && connParams.detectView)
                addTablesFromDescribe(catalog, schema, tableNames, tables);
            else
            {
                for ( int k = 0; k < tableNames.size(); k++)
                    tables.add(new TableEntry(catalog, schema, (String)tableNames.get(k), "TABLE", null, null, false, null));
            }
        }

        return (TableEntry[])tables.toArray(new TableEntry[tables.size()]);
    }

    /**
     * The pattern is an exact match ignoring case, not a wildcard: "Orders" keeps "orders", while
     * "ord%" keeps only a table literally named "ord%". An empty pattern keeps every name.
     */
    private List<String> listTableNames(String schema, String tableNamePattern) throws Exception
    {
        // backticks inside the schema name are doubled so the name stays one quoted identifier
        ResultIterator rowset = executeQuery(session, connParams, "SHOW TABLES IN `" + String.valueOf(schema).replace("`", "``") + "`");
        List tableNames = new ArrayList();
        int nameIndex;
        try
        {
            // findNameColumns picks the tablename column when there is one, and column 0
            // otherwise.
            nameIndex = ((Integer)findNameColumns(rowset.getColumns())[0]).intValue();
            while ( rowset.next())
            {
                String tableName = (String)rowset.getValue(nameIndex, java.sql.Types.VARCHAR);
                if ( !StringUtils.isEmpty(tableNamePattern))
                {
                    if ( StringUtils.equalsIgnoreCase(tableName, tableNamePattern))
                        tableNames.add(tableName);
                } else
                {
                    tableNames.add(tableName);
                }
            }

        }
        finally
        {
            if ( rowset != null)
                rowset.close();
        }
        return tableNames;
    }

    /**
     * Runs describeTable for each name. Names whose DESCRIBE fails are skipped, views are dropped,
     * and entries with no detected type are kept with a null type.
     */
    private void addTablesFromDescribe(String catalog, String schema, List<String> tableNames, List<TableEntry> tables) throws Exception
    {
        for ( int i = 0; i < tableNames.size(); i++)
        {
            String type = null;
            String comment = null;
            String tableName = tableNames.get(i);
            Hashtable props = describeTable(schema, tableName);
            if ( props == null)
                continue;
            if ( props.containsKey("TableType"))
            {
                String dataType = (String)props.get("TableType");
                if ( StringUtils.equalsIgnoreCase(dataType, "TABLE"))
                    type = "TABLE";
                else
                if ( StringUtils.equalsIgnoreCase(dataType, "VIEW"))
                    type = "VIEW";
            }
            if ( props.containsKey("Comment"))
                comment = (String)props.get("Comment");
            if ( type == null || StringUtils.equalsIgnoreCase("TABLE", type))
            {
                TableEntry tableInfo = new TableEntry(catalog, schema, tableName, type, null, comment, false, null);
                tables.add(tableInfo);
            }
        }

    }

    /**
     * Keeps only names whose DESCRIBE output marks them as views; names whose DESCRIBE fails are
     * skipped.
     */
    private void addViewsFromDescribe(String catalog, String schema, List<String> tableNames, List<TableEntry> tables) throws Exception
    {
        for ( int i = 0; i < tableNames.size(); i++)
        {
            String tableName = tableNames.get(i);
            Hashtable props = describeTable(schema, tableName);
            if ( props == null)
                continue;
            String type = null;
            String comment = null;
            if ( props.containsKey("TableType"))
            {
                String dataType = (String)props.get("TableType");
                if ( StringUtils.equalsIgnoreCase(dataType, "VIEW"))
                    type = "VIEW";
            }
            if ( props.containsKey("Comment"))
                comment = (String)props.get("Comment");
            if ( !StringUtils.isEmpty(type) && StringUtils.equalsIgnoreCase(type, "VIEW"))
            {
                TableEntry ti = new TableEntry(catalog, schema, tableName, type, null, comment, false, null);
                tables.add(ti);
            }
        }

    }

    /**
     * Returns null when the DESCRIBE statement itself fails, after logging the table name at level
     * 2; otherwise returns a map that may hold "TableType" and "Comment". With the default
     * command, schema "s" and table "a`b" give DESCRIBE FORMATTED `s`.`a``b`.
     */
    private Hashtable describeTable(String schemaName, String tableName) throws Exception
    {
        StringBuilder query = new StringBuilder();
        // backticks inside the names are doubled so each name stays one quoted identifier
        query.append(connParams.describeCommand).append(" FORMATTED `").append(String.valueOf(schemaName).replace("`", "``")).append("`.`").append(String.valueOf(tableName).replace("`", "``")).append("`");
        ResultIterator rowset;
        try
        {
            rowset = executeQuery(session, connParams, query.toString());
        }
        catch ( Exception ex)
        {
            LogSink logsink = context.getLogSink();
            if ( logsink != null)
                logsink.log(2, LogCategory.CONNECTION.withConnection(connParams.connectionName), StringUtils.format(" Failed to query table information, table name: {0}.{1}, error: {2}", new String[] {
                    schemaName, tableName, StringUtils.describe(ex)
                }));
            return null;
        }
        Hashtable properties = new Hashtable();
        try
        {
            Object res[] = findNameColumns(rowset.getColumns());
            int i = ((Integer)res[0]).intValue();
            // In single-column output the name cell doubles as the value; otherwise the value sits
            // in the column right after the name.
            boolean singleColumn = ((Boolean)res[1]).booleanValue();
            while ( rowset.next())
            {
                String name = (String)rowset.getValue(i, java.sql.Types.VARCHAR);
                String value = singleColumn ? name : (String)rowset.getValue(i + 1, java.sql.Types.VARCHAR);
                // Every row is tested, so when several rows yield a type the last one wins.
                String type = tableTypeOf(name, value);
                if ( type != null)
                    properties.put("TableType", type);
                if ( StringUtils.equalsIgnoreCase(name, "Comment"))
                    properties.put("Comment", value);
            }
        }
        finally
        {
            if ( rowset != null)
                rowset.close();
        }
        return properties;
    }

    /**
     * Classifies one DESCRIBE row, ignoring case. A name containing "Table Type:" or equal to
     * "Type" gives VIEW when the value contains "VIEW", and TABLE otherwise. A "Provider" row
     * whose value contains "delta" gives TABLE. ("Type", "MANAGED") gives TABLE, ("Table Type:",
     * "VIRTUAL_VIEW") gives VIEW, and other rows give null.
     */
    private String tableTypeOf(String name, String value) throws Exception
    {
        String type = null;
        if ( StringUtils.contains(name, "Table Type:", true) || StringUtils.equalsIgnoreCase(name, "Type"))
        {
            if ( StringUtils.contains(value, "VIEW", true))
                type = "VIEW";
            else
                type = "TABLE";
        } else
        if ( StringUtils.contains(name, "Provider", true) && StringUtils.contains(value, "delta", true))
            type = "TABLE";
        return type;
    }

    /**
     * Returns {name column index, single-column flag} from the first column named tablename,
     * col_name or result, ignoring case; only result sets the flag. With no match the answer is
     * {0, false}.
     */
    private static Object[] findNameColumns(ColumnInfo columns[]) throws Exception
    {
        boolean singleColumn;
        int nameIndex;
        singleColumn = false;
        nameIndex = 0;
        int i = 0;
        for ( ; i < columns.length; i++)
        {
            String name = columns[i].getName();
            if ( StringUtils.equalsIgnoreCase(name, "tablename") || StringUtils.equalsIgnoreCase(name, "col_name"))
            {
                nameIndex = i;
                break;
            }
            if ( StringUtils.equalsIgnoreCase(name, "result"))
            {
                singleColumn = true;
                nameIndex = i;
                break;
            }
        }

        return (new Object[] {
            Integer.valueOf(nameIndex), Boolean.valueOf(singleColumn)
        });
    }

    /**
     * Returns an open result set of primary key rows, which the caller must close, or null when
     * the schema or table is empty or the operation has no result set. The status loop ends only
     * at FINISHED or by an exception; the canceled, error and closed states close the operation
     * and throw.
     */
    private HiveResultSet queryPrimaryKeys(String catalog, String schema, String table) throws Exception
    {
        if ( StringUtils.isEmpty(schema) || StringUtils.isEmpty(table))
        {
            if ( context.getLogSink() != null)
                context.getLogSink().log(2, LogCategory.GENERAL.withTag("RetrievePrimaryKeys"), "Get primary keys failed as the schema or table is empty.");
            return null;
        }
        OperationHandle opHandle = null;
        try
        {
            GetPrimaryKeysRequest pkeysReq = new GetPrimaryKeysRequest(session.sessionHandle);
            pkeysReq.catalogName = catalog;
            pkeysReq.schemaName = schema;
            pkeysReq.tableName = table;
            Object sync = session.getLock();
            GetPrimaryKeysResponse pkeysResp;
            synchronized(sync)
            {
                pkeysResp = session.client.getPrimaryKeys(pkeysReq);
            }
            checkStatus(pkeysResp.getStatus(), connParams);
            opHandle = pkeysResp.getOperationHandle();
            GetOperationStatusRequest jobStatusReq = new GetOperationStatusRequest(opHandle);
            GetOperationStatusResponse jobStatusResp;
            synchronized(sync)
            {
                jobStatusResp = session.client.getOperationStatus(new GetOperationStatusRequest(opHandle));
            }
            checkStatus(jobStatusResp.getStatus(), connParams);
            // Any state other than the four tested, such as a running operation, just triggers
            // another status request.
            do
            {
                if ( jobStatusResp.getOperationState() == OperationState.FINISHED_STATE)
                    break;
                if ( jobStatusResp.getOperationState() == OperationState.CANCELED_STATE || jobStatusResp.getOperationState() == OperationState.ERROR_STATE || jobStatusResp.getOperationState() == OperationState.CLOSED_STATE)
                {
                    synchronized(sync)
                    {
                        CloseOperationRequest closeOpReq = new CloseOperationRequest(opHandle);
                        session.client.closeOperation(closeOpReq);
                    }
                    throw new DataContextException("HiveDataContext", (new StringBuilder()).append("Error performing operation: ").append(jobStatusResp.getErrorMessage()).toString());
                }
                synchronized(sync)
                {
                    jobStatusResp = session.client.getOperationStatus(jobStatusReq);
                }
                checkStatus(jobStatusResp.getStatus(), connParams);
            } while ( true);
            if ( opHandle.isHasResultSet())
            {
                ResultSetMetadataResponse fetchResp;
                synchronized(sync)
                {
                    fetchResp = session.client.getResultSetMetadata(new ResultSetMetadataRequest(opHandle));
                }
                checkStatus(fetchResp.getStatus(), connParams);
                if ( session.protocolVersion >= 5 )
                    return new ColumnarResultSet(null, fetchResp.getSchema(), opHandle, session, connParams.pageSize, connParams.resultQueueSize, null, (HiveMetadata)session.metadata);
                return new RowResultSet(null, fetchResp.getSchema(), opHandle, session, connParams.pageSize, connParams.resultQueueSize, null, (HiveMetadata)session.metadata);
            }
            synchronized(sync)
            {
                CloseOperationRequest closeOpReq = new CloseOperationRequest(opHandle);
                session.client.closeOperation(closeOpReq);
            }
            return null;
        }
        catch ( Exception ex)
        {
            cleanupFailedOperation(opHandle, session, connParams, ex);
            throw new DataContextException("HiveDataContext", StringUtils.describe(ex), ex);
        }
    }

    /**
     * Asks for cross references with only the foreign side filled in, so the rows describe keys of
     * this table that point at other tables. Polling and result handling follow queryPrimaryKeys.
     */
    private HiveResultSet getForeignKeys(String catalog, String schema, String table) throws Exception
    {
        OperationHandle opHandle = null;
        try
        {
            GetCrossReferenceRequest fkkeysReq = new GetCrossReferenceRequest(session.sessionHandle);
            fkkeysReq.foreignCatalogName = catalog;
            fkkeysReq.foreignSchemaName = schema;
            fkkeysReq.foreignTableName = table;
            Object sync = session.getLock();
            GetCrossReferenceResponse fkkeysResp;
            synchronized(sync)
            {
                fkkeysResp = session.client.getCrossReference(fkkeysReq);
            }
            checkStatus(fkkeysResp.getStatus(), connParams);
            opHandle = fkkeysResp.getOperationHandle();
            GetOperationStatusRequest jobStatusReq = new GetOperationStatusRequest(opHandle);
            GetOperationStatusResponse jobStatusResp;
            synchronized(sync)
            {
                jobStatusResp = session.client.getOperationStatus(new GetOperationStatusRequest(opHandle));
            }
            checkStatus(jobStatusResp.getStatus(), connParams);
            do
            {
                if ( jobStatusResp.getOperationState() == OperationState.FINISHED_STATE)
                    break;
                if ( jobStatusResp.getOperationState() == OperationState.CANCELED_STATE || jobStatusResp.getOperationState() == OperationState.ERROR_STATE || jobStatusResp.getOperationState() == OperationState.CLOSED_STATE)
                {
                    synchronized(sync)
                    {
                        CloseOperationRequest closeOpReq = new CloseOperationRequest(opHandle);
                        session.client.closeOperation(closeOpReq);
                    }
                    throw new DataContextException("HiveDataContext", (new StringBuilder()).append("Error performing operation: ").append(jobStatusResp.getErrorMessage()).toString());
                }
                synchronized(sync)
                {
                    jobStatusResp = session.client.getOperationStatus(jobStatusReq);
                }
                checkStatus(jobStatusResp.getStatus(), connParams);
            } while ( true);
            if ( opHandle.isHasResultSet())
            {
                ResultSetMetadataResponse fetchResp;
                synchronized(sync)
                {
                    fetchResp = session.client.getResultSetMetadata(new ResultSetMetadataRequest(opHandle));
                }
                checkStatus(fetchResp.getStatus(), connParams);
                if ( session.protocolVersion >= 5 )
                    return new ColumnarResultSet(null, fetchResp.getSchema(), opHandle, session, connParams.pageSize, connParams.resultQueueSize, null, (HiveMetadata)session.metadata);
                return new RowResultSet(null, fetchResp.getSchema(), opHandle, session, connParams.pageSize, connParams.resultQueueSize, null, (HiveMetadata)session.metadata);
            }
            synchronized(sync)
            {
                CloseOperationRequest closeOpReq = new CloseOperationRequest(opHandle);
                session.client.closeOperation(closeOpReq);
            }
            return null;
        }
        catch ( Exception ex)
        {
            cleanupFailedOperation(opHandle, session, connParams, ex);
            throw new DataContextException("HiveDataContext", StringUtils.describe(ex), ex);
        }
    }

    /**
     * Gathers key columns first, then turns the GetColumns rows into ColumnInfo entries that carry
     * key flags, references, type details and, when enabled, the native type name. Returns null
     * when the operation has no result set or no columns.
     */
    private ColumnInfo[] fetchColumns(String catalog, String schema, String table, String column) throws Exception
    {
        GetColumnsRequest colReq = new GetColumnsRequest(session.sessionHandle);
        colReq.catalogName = catalog;
        colReq.schemaName = schema;
        colReq.tableName = table;
        colReq.columnName = column;
        Hashtable pk = new Hashtable();
        Hashtable fk = new Hashtable();
        // Key lookups need EnablePrimaryKeys (default true) and a version string at or above
        // "2.1.0" in plain string order; "3.0" passes, while "10.0" sorts below "2.1.0".
        if ( connParams.enablePrimaryKeys && session.serverVersion.compareTo("2.1.0") >= 0)
        {
            HiveResultSet pkRowset = queryPrimaryKeys(catalog, schema == null ? connParams.database : schema, table);
            if ( pkRowset != null)
            {
                while ( pkRowset.next())
                    pk.put((String)pkRowset.getValue(pkRowset.findColumn("COLUMN_NAME"), java.sql.Types.VARCHAR), (String)pkRowset.getValue(pkRowset.findColumn("PK_NAME"), java.sql.Types.VARCHAR));

                pkRowset.close();
            }
            HiveResultSet fkRowset = getForeignKeys(catalog, schema == null ? connParams.database : schema, table);
            if ( fkRowset != null)
            {
                while ( fkRowset.next())
                {
                    String col = (String)fkRowset.getValue(fkRowset.findColumn("FKCOLUMN_NAME"), java.sql.Types.VARCHAR);
                    String fkName = (String)fkRowset.getValue(fkRowset.findColumn("FK_NAME"), java.sql.Types.VARCHAR);
                    String pktableCat = (String)fkRowset.getValue(fkRowset.findColumn("PKTABLE_SCHEM"), java.sql.Types.VARCHAR);
                    String pktableName = (String)fkRowset.getValue(fkRowset.findColumn("PKTABLE_NAME"), java.sql.Types.VARCHAR);
                    String pkcolumnName = (String)fkRowset.getValue(fkRowset.findColumn("PKCOLUMN_NAME"), java.sql.Types.VARCHAR);
                    // Builds one reference per row in the form
                    // [fk]=[catalog].[schema].[table].[column], with the context's catalog; two
                    // keys on one column give "[fk1]=...,[fk2]=...", joined by a comma.
                    String value = StringUtils.format("[{0}]=[{1}].[{2}].[{3}].[{4}]", new String[] {
                        fkName, context.getCatalogName(), pktableCat, pktableName, pkcolumnName
                    });
                    if ( fk.containsKey(col))
                    {
                        StringBuilder sb = new StringBuilder();
                        sb.append(fk.get(col)).append(",").append(value);
                        fk.remove(col);
                        fk.put(col, sb.toString());
                    } else
                    {
                        fk.put(col, value);
                    }
                }

                fkRowset.close();
            }
        }
        OperationHandle opHandle = null;
        try
        {
            Object sync = session.getLock();
            GetColumnsResponse colResp;
            synchronized(sync)
            {
                colResp = session.client.getColumns(colReq);
            }
            checkStatus(colResp.getStatus(), connParams);
            opHandle = colResp.getOperationHandle();
            GetOperationStatusRequest jobStatusReq = new GetOperationStatusRequest(opHandle);
            GetOperationStatusResponse jobStatusResp;
            synchronized(sync)
            {
                jobStatusResp = session.client.getOperationStatus(new GetOperationStatusRequest(opHandle));
            }
            checkStatus(jobStatusResp.getStatus(), connParams);
            do
            {
                if ( jobStatusResp.getOperationState() == OperationState.FINISHED_STATE)
                    break;
                if ( jobStatusResp.getOperationState() == OperationState.CANCELED_STATE || jobStatusResp.getOperationState() == OperationState.ERROR_STATE || jobStatusResp.getOperationState() == OperationState.CLOSED_STATE)
                {
                    synchronized(sync)
                    {
                        CloseOperationRequest closeOpReq = new CloseOperationRequest(opHandle);
                        session.client.closeOperation(closeOpReq);
                    }
                    throw new DataContextException("HiveDataContext", (new StringBuilder()).append("Error performing operation: ").append(jobStatusResp.getErrorMessage()).toString());
                }
                synchronized(sync)
                {
                    jobStatusResp = session.client.getOperationStatus(jobStatusReq);
                }
                checkStatus(jobStatusResp.getStatus(), connParams);
            } while ( true);
            // A GetColumns operation without a result set is closed, and null is returned rather
            // than an empty array.
            if ( !opHandle.isHasResultSet())
            {
                synchronized(sync)
                {
                    CloseOperationRequest closeOpReq = new CloseOperationRequest(opHandle);
                    session.client.closeOperation(closeOpReq);
                }
                return null;
            }
            ResultSetMetadataResponse fieldsResp;
            synchronized(sync)
            {
                fieldsResp = session.client.getResultSetMetadata(new ResultSetMetadataRequest(opHandle));
            }
            checkStatus(fieldsResp.getStatus(), connParams);
            HiveResultSet rowset = null;
            if ( session.protocolVersion >= 5 )
                rowset = new ColumnarResultSet(null, fieldsResp.getSchema(), opHandle, session, connParams.pageSize, connParams.resultQueueSize, null, (HiveMetadata)session.metadata);
            else
                rowset = new RowResultSet(null, fieldsResp.getSchema(), opHandle, session, connParams.pageSize, connParams.resultQueueSize, null, (HiveMetadata)session.metadata);
            if ( rowset.getColumns() == null)
                return null;
            List columns = new ArrayList();
            TypeProvider ti = getTypeInfo(session);
            while ( rowset.next())
            {
                String tableCat = (String)rowset.getValue(rowset.findColumn("TABLE_CAT"), java.sql.Types.VARCHAR);
                if ( StringUtils.isEmpty(tableCat))
                    tableCat = context.getCatalogName();
                String schemaName = (String)rowset.getValue(rowset.findColumn("TABLE_SCHEM"), java.sql.Types.VARCHAR);
                String tableName = (String)rowset.getValue(rowset.findColumn("TABLE_NAME"), java.sql.Types.VARCHAR);
                String columnName = (String)rowset.getValue(rowset.findColumn("COLUMN_NAME"), java.sql.Types.VARCHAR);
                int jdbcType = ((Integer)rowset.getValue(rowset.findColumn("DATA_TYPE"), java.sql.Types.INTEGER)).intValue();
                // These type codes are reported as code 12 before type details are resolved.
                if ( jdbcType == 2003 || jdbcType == 2000 || jdbcType == 2002 || jdbcType == 1111 || jdbcType == 1)
                    jdbcType = 12;
                TypeDetails ti2 = getColumnTypeInfo(rowset, jdbcType, ti);
                String nullable = (String)rowset.getValue(rowset.findColumn("NULLABLE"), java.sql.Types.VARCHAR);
                boolean nullableConverted = StringUtils.parseBoolean(nullable, false);
                String remarks = (String)rowset.getValue(rowset.findColumn("REMARKS"), java.sql.Types.VARCHAR);
                // Positions are zero-based: ORDINAL_POSITION 3 becomes 2, and without an integer
                // value the entry's index in the list is used.
                int position = columns.size();
                Object pos = rowset.getValue(rowset.findColumn("ORDINAL_POSITION"), java.sql.Types.INTEGER);
                if ( pos != null && (pos instanceof Integer))
                    position = ((Integer)pos).intValue() - 1;
                String autoIncr = (String)rowset.getValue(rowset.findColumn("IS_AUTO_INCREMENT"), java.sql.Types.VARCHAR);
                boolean isAutoIncrement = StringUtils.parseBoolean(autoIncr, false);
                String foreignKeyRef = null;
                boolean isKey = pk.containsKey(columnName);
                if ( fk.containsKey(columnName))
                    foreignKeyRef = (String)fk.get(columnName);
                Hashtable props = null;
                // With SupportNativeDataType, the server's TYPE_NAME is kept under
                // "displayDataType" next to the mapped JDBC type.
                if ( connParams.supportNativeDataType)
                {
                    String typeName = (String)rowset.getValue(rowset.findColumn("TYPE_NAME"), java.sql.Types.VARCHAR);
                    if ( !StringUtils.isEmpty(typeName))
                    {
                        props = new Hashtable();
                        props.put("displayDataType", typeName);
                    }
                }
                columns.add(new ColumnInfo(position, tableCat, schemaName, tableName, tableName, columnName, columnName, jdbcType, ti2.length, ti2.precision, ti2.scale, isAutoIncrement, isAutoIncrement, false, nullableConverted, false, isKey, isAutoIncrement, remarks, foreignKeyRef, props));
            }

            if ( rowset != null)
                rowset.close();
            return (ColumnInfo[])columns.toArray(new ColumnInfo[columns.size()]);
        }
        catch ( Exception ex)
        {
            cleanupFailedOperation(opHandle, session, connParams, ex);
            throw new DataContextException("HiveDataContext", StringUtils.describe(ex), ex);
        }
    }

    /**
     * Sends CloseSession only when a client exists and the transport is open. A "Session does not
     * exist!" error counts as already closed; any other error throws from checkStatus and leaves
     * the handle in place. "Closed Session." is logged even when no request was sent.
     */
    protected static void closeSession(HiveConnection conn, ConnectionProperties connParams) throws Exception
    {
        if ( conn.client != null && conn.transport.isOpen())
        {
            CloseSessionResponse closeResp = null;
            synchronized(conn.getLock())
            {
                closeResp = conn.client.closeSession(new CloseSessionRequest(conn.sessionHandle));
            }
            ServiceStatus status = closeResp.getStatus();
            if ( status.getStatusCode() == StatusCode.ERROR_STATUS && StringUtils.contains(status.getErrorMessage(), "Session does not exist!", true))
            {
                conn.sessionHandle = null;
                logMessage(connParams.connectionName, connParams.logSink, 2, "The session has closed already.");
                return;
            }
            checkStatus(closeResp.getStatus(), connParams);
            conn.sessionHandle = null;
        }
        logMessage(connParams.connectionName, connParams.logSink, 2, "Closed Session.");
    }

    /**
     * Chooses which metadata values reach TypeProvider.resolve. Integer and floating types pass
     * COLUMN_SIZE as the third argument, BINARY and VARCHAR as the second, and DECIMAL passes size
     * and DECIMAL_DIGITS third and fourth. TIMESTAMP passes size second and digits fourth, and
     * every other type passes none.
     */
    private static TypeDetails getColumnTypeInfo(HiveResultSet rowset, int jdbcType, TypeProvider ti) throws Exception
    {
        Object colSize = rowset.getValue(rowset.findColumn("COLUMN_SIZE"), java.sql.Types.INTEGER);
        Object colScale = rowset.getValue(rowset.findColumn("DECIMAL_DIGITS"), java.sql.Types.INTEGER);
        TypeDetails ti2;
        switch ( jdbcType)
        {
        case java.sql.Types.TINYINT:
        case java.sql.Types.BIGINT:
        case java.sql.Types.INTEGER:
        case java.sql.Types.SMALLINT:
        case java.sql.Types.FLOAT:
        case java.sql.Types.DOUBLE:
            ti2 = ti.resolve(jdbcType, null, colSize, null);
            break;

        case java.sql.Types.BINARY:
        case java.sql.Types.VARCHAR:
            ti2 = ti.resolve(jdbcType, colSize, null, null);
            break;

        case java.sql.Types.DECIMAL:
            ti2 = ti.resolve(jdbcType, null, colSize, colScale);
            break;

        case java.sql.Types.BOOLEAN:
        case java.sql.Types.DATE:
            ti2 = ti.resolve(jdbcType, null, null, null);
            break;

        case java.sql.Types.TIMESTAMP:
            ti2 = ti.resolve(jdbcType, colSize, null, colScale);
            break;

        default:
            ti2 = ti.resolve(jdbcType, null, null, null);
            break;
        }
        return ti2;
    }

    /**
     * Writes nothing when the sink is null; applyConfig assigns connParams.logSink only when no
     * Logfile is configured. Each message is prefixed with "[Connection: name]" and a tab.
     */
    private static void logMessage(String connName, LogSink logSink, int level, String message)
    {
        if ( logSink != null)
            logSink.logFormat(level, LogCategory.GENERAL.withTag("Hive"), "[Connection: {0}]\t{1}", new String[] {
                connName, message
            });
    }

    /**
     * Converts the stored integer into the Thrift protocol enum, by value, for OpenSessionRequest.
     */
    private static ProtocolVersion toProtocolVersion(int clientVersion)
    {
        return ProtocolVersion.findByValue(clientVersion);
    }

    private static String buildBaseUrl(ConnectionProperties connParams) throws DataContextException
    {
        String url = connParams.server;
        String baseAddress = url;
        if ( !url.startsWith("http:") && !url.startsWith("https:"))
            if ( connParams.useSsl)
                baseAddress = "https://" + url;
            else
                baseAddress = "http://" + url;
        String combineAddr;
        int pathStartOffset = baseAddress.indexOf("://") + 3;
        if ( baseAddress.indexOf(':', pathStartOffset) > 0)
        {
            combineAddr = baseAddress;
        } else
        {
            int slashPos = baseAddress.indexOf("/", pathStartOffset);
            if ( slashPos == -1)
                slashPos = baseAddress.length();
            combineAddr = baseAddress.substring(0, slashPos) + ":" + connParams.port + baseAddress.substring(slashPos);
        }
        if ( !combineAddr.endsWith("/"))
            combineAddr = combineAddr + "/";
        if ( connParams.httpPath.startsWith("/"))
            connParams.httpPath = connParams.httpPath.substring(1);
        return combineAddr + connParams.httpPath;
    }

    /**
     * Every non-success status throws. Text containing "Invalid SessionHandle" becomes an
     * InvalidSessionException, which handleConnectionError can recover, and is not logged. Other
     * errors are logged at level 2 and thrown as DataContextException.
     */
    protected static void checkStatus(ServiceStatus status, ConnectionProperties connParams) throws DataContextException
    {
        if ( status.getStatusCode() != StatusCode.SUCCESS_STATUS)
        {
            String errMessage = status.getErrorMessage();
            if ( errMessage.contains("Invalid SessionHandle"))
            {
                throw new InvalidSessionException(errMessage);
            } else
            {
                logMessage(connParams.connectionName, connParams.logSink, 2, (new StringBuilder()).append("Error: ").append(status.toString()).toString());
                throw new DataContextException("HiveDataContext", status.getErrorMessage());
            }
        } else
        {
            return;
        }
    }

    /**
     * Fails before any query is sent when the connection or its transport is missing.
     */
    private static void ensureConnected(HiveConnection conn) throws DataContextException
    {
        if ( conn == null)
            throw new DataContextException("HiveDataContext", "The connection object doesn't exist.");
        if ( conn.transport == null)
            throw new DataContextException("HiveDataContext", "The transport doesn't exist. ");
        else
            return;
    }

    private static void logInfo(ConnectionContext connector, int level, String message)
    {
        LogSink logsink = connector.getLogSink();
        if ( logsink != null)
            logsink.log(level, LogCategory.GENERAL.withTag("CoreException"), message);
    }

    /**
     * Requires the connection's metadata to be a HiveMetadata; the cast throws otherwise.
     */
    private static TypeProvider getTypeInfo(HiveConnection conn) throws Exception
    {
        return ((HiveMetadata)conn.metadata).getTypeProvider();
    }

    /**
     * Creates a transport only when the connection has none and opens it if it is closed. It then
     * always builds a new Thrift client over a binary protocol and opens a session at
     * connParams.protocolVersion. Every failure is rethrown as DataContextException, and a
     * HandshakeException gets a message pointing at AuthScheme and TransportMode.
     */
    protected void openSession(HiveConnection conn, ConnectionProperties connParams) throws DataContextException
    {
        if ( !conn.hasTransport())
            try
            {
                conn.transport = createTransport(connParams);
            }
            catch ( Exception err)
            {
                throw new DataContextException("HiveDataContext", err.getMessage(), err);
            }
        if ( conn.transport == null)
            throw new DataContextException("HiveDataContext", "The transport could not be created.");
        try
        {
            if ( !conn.transport.isOpen())
                conn.transport.open();
            conn.client = new CliService.Client(new TBinaryProtocol(conn.transport, true, true));
            // The connection records the protocol it opened with; result set wrapping later
            // compares this value with 5.
            conn.protocolVersion = connParams.protocolVersion;
            OpenSessionRequest openReq = new OpenSessionRequest(toProtocolVersion(conn.protocolVersion));
            OpenSessionResponse openResp = null;
            String proxyUser = context.getProperty("ImpersonationProxyUser");
            if ( !StringUtils.isEmpty(proxyUser) && StringUtils.contains("Databricks", "hive", true))
            {
                openReq.configuration = new HashMap<>();
                openReq.configuration.put("hive.server2.proxy.user", proxyUser);
            }
            synchronized(conn.getLock())
            {
                openResp = conn.client.openSession(openReq);
            }
            checkStatus(openResp.getStatus(), connParams);
            // The handle is stored only after a success status, so a failed open leaves the
            // previous handle in place.
            conn.sessionHandle = openResp.getSessionHandle();
            logMessage(connParams.connectionName, connParams.logSink, 2, "Opened Session.");
        }
        catch ( HandshakeException err)
        {
            throw new DataContextException("CoreException", "Protocol handshake failed, make sure the AuthScheme and TransportMode have been configured.");
        }
        catch ( Exception err)
        {
            throw new DataContextException("HiveDataContext", err.getMessage(), err);
        }
    }

    /**
     * Asks the server for its DBMS name and version; a name containing "spark" sets serverType 1
     * and any other sets 0. The version is saved in the context under "_serverversion", and
     * versions sorting below "0.14" as strings force insert-select syntax: "0.13.1" does, "3.1.2"
     * does not. Failures are wrapped in DataContextException.
     */
    private boolean detectServerVersion(HiveConnection conn, ConnectionProperties connParams) throws Exception
    {
        boolean versionChanged = false;
        try
        {
            Object sync = conn.getLock();
            GetInfoResponse typeResp;
            synchronized(sync)
            {
                typeResp = conn.client.getInfo(new GetInfoRequest(conn.sessionHandle, InfoType.CLI_DBMS_NAME));
            }
            checkStatus(typeResp.getStatus(), connParams);
            String serverType = typeResp.getInfoValue().getStringValue();
            if ( serverType.toLowerCase().contains("spark"))
            {
                conn.serverType = 1;
                logMessage(connParams.connectionName, connParams.logSink, 2, (new StringBuilder()).append("Server Type: Spark (").append(serverType).append(")").toString());
            } else
            {
                conn.serverType = 0;
                logMessage(connParams.connectionName, connParams.logSink, 2, (new StringBuilder()).append("Server Type: Hive (").append(serverType).append(")").toString());
            }
            GetInfoResponse verResp;
            synchronized(sync)
            {
                verResp = conn.client.getInfo(new GetInfoRequest(conn.sessionHandle, InfoType.CLI_DBMS_VER));
            }
            checkStatus(verResp.getStatus(), connParams);
            conn.serverVersion = verResp.getInfoValue().getStringValue();
            logMessage(connParams.connectionName, connParams.logSink, 2, (new StringBuilder()).append("Server Version: ").append(conn.serverVersion).toString());
            // Runs only while no protocol was configured. Versions are matched as strings:
            // "0.11..." gives 1, "0.12..." gives 2, and anything sorting at or above "0.13" (for
            // example "3.1.2") gives 6. A true result makes connectWithConfig() close and reopen
            // the session with the new value.
            if ( this.connParams.protocolVersion == 0)
            {
                if ( conn.serverVersion.startsWith("0.11"))
                {
                    this.connParams.protocolVersion = 1;
                    versionChanged = true;
                } else
                if ( conn.serverVersion.startsWith("0.12"))
                {
                    this.connParams.protocolVersion = 2;
                    versionChanged = true;
                } else
                if ( conn.serverVersion.compareTo("0.13") >= 0)
                {
                    this.connParams.protocolVersion = 6;
                    versionChanged = true;
                }
            }
            context.setProperty("_serverversion", conn.serverVersion);
            if ( conn.serverVersion.compareTo("0.14") < 0)
                connParams.useInsertSelectSyntax = true;
        }
        catch ( Exception ex)
        {
            throw new DataContextException("HiveDataContext", StringUtils.describe(ex), ex);
        }
        return versionChanged;
    }

    /**
     * Returns the request unchanged when there are no parameters; otherwise binds them into the
     * SQL text and parses it again, so the returned plan carries literal values.
     */
    private StatementRequest withPredicates(StatementRequest query, Parameters paramValues) throws Exception
    {
        if ( paramValues != null && !paramValues.isEmpty())
        {
            String newQuery = ConnectionStringParser.bindParameters(query.getSql(), paramValues);
            query = StatementRequest.parse(newQuery);
        }
        return query;
    }

    /**
     * Order matters: aggregates are rewritten and the SQL regenerated before parameters are bound,
     * then runPlanQuery runs the final text with the builder's fetch callback. ColumnResolver runs
     * only when neither IS_SPARK nor IS_DATABRICKS is set.
     */
    private ResultIterator executePlan(HiveConnection conn, ConnectionProperties connParams, StatementRequest plan, Parameters paramValues, HiveSqlBuilder queryBuilder) throws Exception
    {
        if ( !IS_SPARK && !IS_DATABRICKS)
        {
            ColumnResolver resolver = new ColumnResolver();
            resolver.visit(plan);
        }
        plan = rewriteAggregates(plan, queryBuilder);
        plan = withPredicates(plan, paramValues);
        return runPlanQuery(conn, plan, connParams, queryBuilder.getCallback());
    }

    /**
     * count_distinct(x) becomes count(distinct(x)), and other registered aggregates are rebuilt
     * with the same name, type, arguments and options (the alias). The select list is changed in place. The SQL is then
     * regenerated and parsed again, so the returned plan matches the dialect text.
     */
    protected static StatementRequest rewriteAggregates(StatementRequest query, SqlBuilder dialectInfo) throws Exception
    {
        SelectStatement select = query.getSelect();
        ExpressionList exprs = select.getColumns();
        for ( int i = 0; i < exprs.size(); i++)
        {
            SelectColumn oldExpr = (SelectColumn)exprs.get(i);
            if ( !(oldExpr instanceof FunctionCall))
                continue;
            if ( StringUtils.equalsIgnoreCase("count_distinct", oldExpr.getName()))
            {
                FunctionCall newAgg = new FunctionCall("distinct", ((FunctionCall)oldExpr).getArguments());
                ExpressionList exprs2 = new ExpressionList<>();
                exprs2.add(newAgg);
                exprs.set(i, new FunctionCall("count", oldExpr.getOptions(), exprs2));
                continue;
            }
            if ( !FunctionRegistry.isAggregate(oldExpr.getName()))
                continue;
            exprs.set(i, new FunctionCall(oldExpr.getName(), oldExpr.getDataType(), ((FunctionCall)oldExpr).getArguments(), true, oldExpr.getOptions()));
        }

        // The builder gets the rewritten select list together with the original criteria and
        // grouping, so the regenerated SQL carries the new aggregate calls.
        dialectInfo.setStatement((SqlStatement) select);
        dialectInfo.setColumns(exprs);
        dialectInfo.setCriteria(select.getCriteria());
        dialectInfo.setGroupBy(select.getGroupBy());
        StatementRequest newQuery = StatementRequest.parseWithOptions(dialectInfo.getSql(), (ParseOptions) null);
        return newQuery;
    }

    /**
     * The synchronous form of runQuery: the statement is not run async, and AsyncQueryTimeout does
     * not apply.
     */
    protected ResultIterator executeQuery(HiveConnection conn, ConnectionProperties connParams, String strQuery) throws Exception
    {
        return runQuery(conn, connParams, strQuery, false);
    }

    /**
     * Runs one SQL statement. In async mode the state is polled until FINISHED, failing on the
     * canceled, error or closed states or once AsyncQueryTimeout passes. In both modes a statement
     * without a result set is closed and an empty result returned; otherwise the handle is wrapped
     * in a result set.
     */
    protected ResultIterator runQuery(HiveConnection conn, ConnectionProperties connParams, String strQuery, boolean async) throws Exception
    {
        synchronized(conn)
        {
            OperationHandle opHandle = null;
            Object sync = conn.getLock();
            ExecuteStatementResponse execResp;
            try
            {
                logMessage(connParams.connectionName, connParams.logSink, 2, ("Executing Query: " + strQuery));
                if ( async)
                {
                    long timeoutAt = 0L;
                    long startTimestamp = System.currentTimeMillis();
                    // The timeout is in milliseconds after applyConfig: the default 300 seconds
                    // gives a deadline 300000 ms after the start, checked once per poll. Zero or
                    // less turns the deadline off.
                    if ( connParams.asyncQueryTimeout > 0)
                        timeoutAt = startTimestamp + (long)connParams.asyncQueryTimeout;
                    ExecuteStatementRequest execReq = new ExecuteStatementRequest(conn.sessionHandle, strQuery);
                    execReq.setRunAsync(true);
                    synchronized(sync)
                    {
                        execResp = conn.client.executeStatement(execReq);
                    }
                    checkStatus(execResp.getStatus(), connParams);
                    opHandle = execResp.getOperationHandle();
                    GetOperationStatusRequest jobStatusReq = new GetOperationStatusRequest(opHandle);
                    GetOperationStatusResponse jobStatusResp;
                    synchronized(sync)
                    {
                        jobStatusResp = conn.client.getOperationStatus(new GetOperationStatusRequest(opHandle));
                    }
                    checkStatus(jobStatusResp.getStatus(), connParams);
                    do
                    {
                        if ( jobStatusResp.getOperationState() == OperationState.FINISHED_STATE)
                            break;
                        if ( jobStatusResp.getOperationState() == OperationState.CANCELED_STATE || jobStatusResp.getOperationState() == OperationState.ERROR_STATE || jobStatusResp.getOperationState() == OperationState.CLOSED_STATE)
                        {
                            synchronized(sync)
                            {
                                jobStatusResp = conn.client.getOperationStatus(jobStatusReq);
                            }
                            // Clearing the handle before throwing keeps cleanupFailedOperation
                            // from cancelling or closing it; a fresh status read supplies the
                            // error text.
                            opHandle = null;
                            throw new DataContextException("HiveDataContext", (new StringBuilder()).append("Error performing operation: ").append(jobStatusResp.getErrorMessage()).toString());
                        }
                        if ( timeoutAt > 0L && System.currentTimeMillis() > timeoutAt)
                        {
                            synchronized(sync)
                            {
                                CloseOperationRequest closeOpReq = new CloseOperationRequest(opHandle);
                                conn.client.closeOperation(closeOpReq);
                            }
                            // The operation was just closed, so the handle is cleared for the same
                            // reason.
                            opHandle = null;
                            throw new DataContextException("HiveDataContext", "Performing operation timeout");
                        }
                        synchronized(sync)
                        {
                            jobStatusResp = conn.client.getOperationStatus(jobStatusReq);
                        }
                        checkStatus(jobStatusResp.getStatus(), connParams);
                    } while ( true);
                } else
                {
                    synchronized(sync)
                    {
                        execResp = conn.client.executeStatement(new ExecuteStatementRequest(conn.sessionHandle, strQuery));
                    }
                    checkStatus(execResp.getStatus(), connParams);
                    opHandle = execResp.getOperationHandle();
                }
                // Statements with no result set, such as the "set" and "use" statements from
                // connectWithConfig(), have their operation closed at once, with an empty iterator.
                if ( !opHandle.isHasResultSet())
                {
                    synchronized(sync)
                    {
                        CloseOperationRequest closeOpReq = new CloseOperationRequest(opHandle);
                        conn.client.closeOperation(closeOpReq);
                    }
                    logMessage(connParams.connectionName, connParams.logSink, 2, (new StringBuilder()).append("Executed Query (Empty ResultSet): ").append(strQuery).toString());
                    return new ResultSetBuilder(conn.metadata, null).applyFilter(new ColumnInfo[0], new Vector<Vector>()).getResultSet();
                }
                ResultSetMetadataResponse fetchResp;
                synchronized(sync)
                {
                    fetchResp = conn.client.getResultSetMetadata(new ResultSetMetadataRequest(opHandle));
                }
                checkStatus(fetchResp.getStatus(), connParams);
                logMessage(connParams.connectionName, connParams.logSink, 2, (new StringBuilder()).append("Executed Query: ").append(strQuery).toString());
                // Page size, queue size and metadata come from this driver's own connParams and
                // session rather than from the arguments.
                if ( conn.protocolVersion >= 5 )
                    return new ColumnarResultSet(null, fetchResp.getSchema(), opHandle, conn, this.connParams.pageSize, this.connParams.resultQueueSize, null, (HiveMetadata)this.session.metadata);
                return new RowResultSet(null, fetchResp.getSchema(), opHandle, conn, this.connParams.pageSize, this.connParams.resultQueueSize, null, (HiveMetadata)this.session.metadata);
            }
            catch ( Exception ex)
            {
                cleanupFailedOperation(opHandle, conn, connParams, ex);
                throw new DataContextException("HiveDataContext", StringUtils.describe(ex), ex);
            }
        }
    }

    /**
     * Always runs asynchronously under the AsyncQueryTimeout deadline and passes the plan and the
     * fetch callback on to the result set it returns.
     */
    protected ResultIterator runPlanQuery(HiveConnection conn, StatementRequest plan, ConnectionProperties connParams, FetchListener callback) throws Exception
    {
        OperationHandle opHandle = null;
        synchronized(conn)
        {
            Object sync = conn.getLock();
            try
            {
                logMessage(connParams.connectionName, connParams.logSink, 2, ("Executing Query: " + plan.getSql()));
                long timeoutAt = 0L;
                long startTimestamp = System.currentTimeMillis();
                if ( this.connParams.asyncQueryTimeout > 0)
                    timeoutAt = startTimestamp + (long)this.connParams.asyncQueryTimeout;
                ExecuteStatementRequest execReq = new ExecuteStatementRequest(conn.sessionHandle, plan.getSql());
                execReq.setRunAsync(true);
                ExecuteStatementResponse execResp = null;
                synchronized(sync)
                {
                    execResp = conn.client.executeStatement(execReq);
                }
                checkStatus(execResp.getStatus(), connParams);
                opHandle = execResp.getOperationHandle();
                GetOperationStatusRequest jobStatusReq = new GetOperationStatusRequest(opHandle);
                GetOperationStatusResponse jobStatusResp;
                synchronized(sync)
                {
                    jobStatusResp = conn.client.getOperationStatus(new GetOperationStatusRequest(opHandle));
                }
                checkStatus(jobStatusResp.getStatus(), connParams);
                do
                {
                    if ( jobStatusResp.getOperationState() == OperationState.FINISHED_STATE)
                        break;
                    if ( jobStatusResp.getOperationState() == OperationState.CANCELED_STATE || jobStatusResp.getOperationState() == OperationState.ERROR_STATE || jobStatusResp.getOperationState() == OperationState.CLOSED_STATE)
                    {
                        synchronized(sync)
                        {
                            CloseOperationRequest closeOpReq = new CloseOperationRequest(opHandle);
                            conn.client.closeOperation(closeOpReq);
                        }
                        opHandle = null;
                        throw new DataContextException("HiveDataContext", (new StringBuilder()).append("Error performing operation: ").append(jobStatusResp.getErrorMessage()).toString());
                    }
                    if ( timeoutAt > 0L && System.currentTimeMillis() > timeoutAt)
                    {
                        synchronized(sync)
                        {
                            CloseOperationRequest closeOpReq = new CloseOperationRequest(opHandle);
                            conn.client.closeOperation(closeOpReq);
                        }
                        opHandle = null;
                        throw new DataContextException("HiveDataContext", "Performing operation timeout");
                    }
                    synchronized(sync)
                    {
                        jobStatusResp = conn.client.getOperationStatus(jobStatusReq);
                    }
                    checkStatus(jobStatusResp.getStatus(), connParams);
                } while ( true);
                // The operation is closed at once. The empty result carries the columns from
                // getColumnsFromMetadata, which with a null statement is an empty column array.
                if ( !opHandle.isHasResultSet())
                {
                    synchronized(sync)
                    {
                        conn.client.closeOperation(new CloseOperationRequest(opHandle));
                    }
                    logMessage(connParams.connectionName, connParams.logSink, 2, (new StringBuilder()).append("Executed Query (Empty ResultSet):").append(plan.getSql()).toString());
                    return new ResultSetBuilder(conn.metadata, null).applyFilter(getColumnsFromMetadata(conn.metadata, (SqlStatement) null), new Vector<Vector>()).getResultSet();
                }
                ResultSetMetadataResponse fetchResp;
                synchronized(sync)
                {
                    fetchResp = conn.client.getResultSetMetadata(new ResultSetMetadataRequest(opHandle));
                }
                checkStatus(fetchResp.getStatus(), connParams);
                logMessage(connParams.connectionName, connParams.logSink, 2, (new StringBuilder()).append("Executed Query: ").append(plan.getSql()).toString());
                if ( conn.protocolVersion >= 5 )
                    return new ColumnarResultSet(plan, fetchResp.getSchema(), opHandle, conn, connParams.pageSize, this.connParams.resultQueueSize, callback, (HiveMetadata)conn.metadata);
                return new RowResultSet(plan, fetchResp.getSchema(), opHandle, conn, connParams.pageSize, this.connParams.resultQueueSize, callback, (HiveMetadata)conn.metadata);
            }
            catch ( Exception ex)
            {
                cleanupFailedOperation(opHandle, conn, connParams, ex);
                throw new DataContextException("HiveDataContext", StringUtils.describe(ex), ex);
            }
        }
    }

    /**
     * Copies context properties into connParams, with these defaults: BINARY transport, localhost,
     * port 10000, HTTPPath "cliservice" and PLAIN auth. Further defaults are page size 0x2710
     * (10000), result queue 5, DescribeCommand DESCRIBE and MaxSQLLength 0x400000 (4194304).
     */
    private void applyConfig() throws Exception
    {
        connParams.transportMode = StringUtils.defaultIfEmpty(context.getProperty("TransportMode"), "BINARY").toUpperCase();
        connParams.server = StringUtils.defaultIfEmpty(context.getProperty("server"), "localhost");
        connParams.port = StringUtils.parseInt(context.getProperty("port"), 10000);
        connParams.httpPath = StringUtils.defaultIfEmpty(context.getProperty("HTTPPath"), "cliservice");
        connParams.user = context.getProperty("user");
        connParams.password = context.getProperty("password");
        connParams.database = context.getProperty("database");
        connParams.connectionName = context.getProperty("_userconnection");
        connParams.pageSize = StringUtils.parseInt(context.getProperty("PageSize"), 0x2710);
        connParams.useSsl = StringUtils.parseBoolean(context.getProperty("UseSSL"), false);
        connParams.queryPassthrough = StringUtils.parseBoolean(context.getProperty("QueryPassthrough"), false);
        connParams.useInsertSelectSyntax = StringUtils.parseBoolean(context.getProperty("UseInsertSelectSyntax"), false);
        connParams.failoverHosts = context.getProperty("FailoverHosts");
        connParams.authScheme = StringUtils.defaultIfEmpty(context.getProperty("AuthScheme"), "PLAIN");
        // ProtocolVersion is one-based in the properties and zero-based here: the default 1
        // becomes 0, which lets detectServerVersion choose, and "7" becomes 6.
        connParams.protocolVersion = StringUtils.parseInt(context.getProperty("ProtocolVersion"), 1) - 1;
        // When both are empty, user and password become "anonymous" unless the scheme is NOSASL; a
        // single empty value is kept, and createTransport rejects it for PLAIN and LDAP.
        if ( !StringUtils.equalsIgnoreCase(connParams.authScheme, "NOSASL") && StringUtils.isEmpty(connParams.user) && StringUtils.isEmpty(connParams.password))
        {
            connParams.user = "anonymous";
            connParams.password = "anonymous";
        }
        connParams.resultQueueSize = StringUtils.parseInt(context.getProperty("ResultQueueSize"), 5);
        connParams.logFile = context.getProperty("Logfile");
        // The context's log sink is used only when no Logfile is configured; with a log file, this
        // method does not assign connParams.logSink.
        if ( StringUtils.isEmpty(connParams.logFile))
        {
            connParams.logSink = context.getLogSink();
        }
        connParams.describeCommand = StringUtils.defaultIfEmpty(context.getProperty("DescribeCommand"), "DESCRIBE");
        connParams.detectView = StringUtils.parseBoolean(context.getProperty("DetectView"), true);
        connParams.enablePrimaryKeys = StringUtils.parseBoolean(context.getProperty("EnablePrimaryKeys"), true);
        connParams.maxSqlLength = StringUtils.parseInt(context.getProperty("MaxSQLLength"), 0x400000);
        // Given in seconds and stored in milliseconds: the default 300 becomes 300000.
        connParams.asyncQueryTimeout = StringUtils.parseInt(context.getProperty("AsyncQueryTimeout"), 300) * 1000;
        connParams.supportNativeDataType = StringUtils.parseBoolean(context.getProperty("SupportNativeDataType"), false);
        connParams.useSsh = StringUtils.parseBoolean(context.getProperty("UseSSH"), false);
        connParams.sshAuthMode = context.getProperty("SSHAuthMode");
        connParams.sshUser = context.getProperty("SSHUser");
        connParams.sshPassword = context.getProperty("SSHPassword");
        connParams.sshServer = context.getProperty("SSHServer");
        connParams.sshPort = context.getProperty("SSHPort");
        connParams.sshServerFingerprint = context.getProperty("SSHServerFingerPrint");
        connParams.sshClientCert = context.getProperty("SSHClientCert");
        connParams.sshClientCertType = context.getProperty("SSHClientCertType");
        connParams.sshClientCertSubject = context.getProperty("SSHClientCertSubject");
        connParams.sshClientCertPassword = context.getProperty("SSHClientCertPassword");
    }

    /**
     * HTTP mode returns an HttpTransport with the credentials and keep-alive in its settings.
     * Other modes build an SSH, SSL or plain socket transport, in that order of precedence, and
     * wrap it according to AuthScheme. NOSASL uses it as is, PLAIN and LDAP use a user and
     * password SASL client, and KERBEROS uses a JGSS or Kerberos client. In these modes any other
     * scheme leaves the result null, which openSession reports as a transport that could not be
     * created.
     */
    protected Transport createTransport(ConnectionProperties connParams) throws Exception
    {
        Transport transport = null;
        String transportMode = connParams.transportMode;
        String authType = connParams.authScheme;
        // applyConfig uppercased the mode, so "http" also matches.
        if ( transportMode.equals("HTTP"))
        {
            SettingsScope configMgr = new SettingsScope("thrift");
            ConnectionSettings cf = new ConnectionSettings(configMgr, true);
            cf.put("authscheme", connParams.authScheme);
            cf.put("user", connParams.user);
            cf.put("password", connParams.password);
            cf.put("usehttpkeepalive", "true");
            // A pooled context adds its pool key to the HTTP settings.
            if ( context instanceof PooledContext)
            {
                cf.put("connectionpoolkey", ((PooledContext)context).getPoolKey());
            }
            ConnectionStringParser.applySettings(cf, context);
            String baseAddress = buildBaseUrl(connParams);
            transport = new HttpTransport(baseAddress, cf, context);
        } else
        {
            Transport baseTrans = null;
            if ( connParams.useSsh)
            {
                SettingsScope configMgr = new SettingsScope("thrift");
                ConnectionSettings cf = new ConnectionSettings(configMgr, true);
                ConnectionStringParser.applySettings(cf, context);
                cf.putProperty("SSHAuthMode", connParams.sshAuthMode);
                cf.putProperty("SSHUser", connParams.sshUser);
                cf.putProperty("SSHPassword", connParams.sshPassword);
                cf.putProperty("SSHServer", connParams.sshServer);
                cf.putProperty("SSHPort", connParams.sshPort);
                cf.putProperty("SSHServerFingerPrint", connParams.sshServerFingerprint);
                cf.putProperty("SSHClientCert", connParams.sshClientCert);
                cf.putProperty("SSHClientCertType", connParams.sshClientCertType);
                cf.putProperty("SSHClientCertSubject", connParams.sshClientCertSubject);
                cf.putProperty("SSHClientCertPassword", connParams.sshClientCertPassword);
                // The SSL flag and the client certificate settings are copied into the SSH
                // settings as well.
                cf.putProperty("UseSSL", StringUtils.booleanToString(connParams.useSsl));
                cf.putProperty("SSLClientCert", context.getProperty("SSLClientCert"));
                cf.putProperty("SSLClientCertSubject", context.getProperty("SSLClientCertSubject"));
                cf.putProperty("SSLClientCertPassword", context.getProperty("SSLClientCertPassword"));
                cf.putProperty("SSLClientCertType", context.getProperty("SSLClientCertType"));
                baseTrans = new SshTransport(connParams.server, connParams.port, cf, context.getLogSink());
                if ( context instanceof CertificateProvider)
                {
                    SshTransport sshTrans = (SshTransport)baseTrans;
                    sshTrans.setCertificateProvider((CertificateProvider)context);
                }
            } else
            if ( connParams.useSsl)
            {
                SslOptions sslOptions = new SslOptions(connParams.server, connParams.port);
                sslOptions.configure(context);
                SettingsScope configMgr = new SettingsScope("thrift");
                ConnectionSettings cf = new ConnectionSettings(configMgr, true);
                ConnectionStringParser.applySettings(cf, context);
                baseTrans = new SslTransport(connParams.server, connParams.port, cf, context.getLogSink(), sslOptions);
                if ( context instanceof CertificateProvider)
                {
                    SslTransport ssl = (SslTransport)baseTrans;
                    ssl.setCertificateProvider((CertificateProvider)context);
                }
            } else
            {
                SettingsScope configMgr = new SettingsScope("thrift");
                ConnectionSettings cf = new ConnectionSettings(configMgr, true);
                ConnectionStringParser.applySettings(cf, context);
                baseTrans = new SocketTransport(connParams.server, connParams.port, cf);
                if ( context instanceof CertificateProvider)
                {
                    SocketTransport socket = (SocketTransport)baseTrans;
                    socket.setCertificateProvider((CertificateProvider)context);
                }
            }
            if ( authType.compareToIgnoreCase("NOSASL") == 0)
            {
                transport = baseTrans;
            } else
            if ( authType.compareToIgnoreCase("PLAIN") == 0 || authType.compareToIgnoreCase("LDAP") == 0)
            {
                // After applyConfig this throws only when exactly one of user and password is
                // empty, since both empty values were replaced by "anonymous".
                if ( StringUtils.isEmpty(connParams.user) || StringUtils.isEmpty(connParams.password))
                    throw new DataContextException("CoreException", "The User/Password is required with PLAIN/LDAP authentication method.");
                PlainSaslClient saslClient = new PlainSaslClient(connParams.user, connParams.password);
                transport = new SaslTransport(baseTrans, saslClient);
            } else
            if ( authType.compareToIgnoreCase("KERBEROS") == 0)
            {
                boolean useJGSS = StringUtils.parseBoolean(context.getProperty("UseJGSS"), false);
                if ( useJGSS)
                {
                    JgssSaslClient saslClient = new JgssSaslClient(context);
                    saslClient.setClientMode(true);
                    transport = new SaslTransport(baseTrans, saslClient);
                } else
                {
                    // The quality of protection defaults to "auth" and is set only on the non-JGSS
                    // Kerberos client.
                    String qopStr = StringUtils.defaultIfEmpty(context.getProperty("saslQop"), "auth");
                    KerberosSaslClient saslClient = new KerberosSaslClient(context);
                    saslClient.setClientMode(true);
                    transport = new SaslTransport(baseTrans, saslClient);
                    SaslTransport trans4 = (SaslTransport)transport;
                    trans4.setQop(qopStr);
                }
            }
        }
        return transport;
    }

    /**
     * Returns a comma-terminated host:port list such as "h1:10001,h2:10001,", built from the
     * children of "/" plus namespace. A child name with a serverUri=host:port token supplies the
     * address directly. Otherwise the node's data is read and parsed by parseZooKeeperData. The
     * ZooKeeper client is closed in every case.
     */
    private String discoverFromZooKeeper(String url, String namespace, int timeout) throws Exception
    {
        ZooKeeper zk = null;
        StringBuilder availableSessions = new StringBuilder();
        try
        {
            final CountDownLatch connectedSignal = new CountDownLatch(1);
            zk = new ZooKeeper(url, timeout, new Watcher()
            {

                @Override
                public void process(WatchedEvent we)
                {
                    if ( we.getState() == Watcher.Event.KeeperState.SyncConnected)
                        connectedSignal.countDown();
                }

            });
            // await returns false on timeout rather than throwing, so the connection state is
            // checked explicitly afterwards.
            connectedSignal.await(timeout, TimeUnit.MILLISECONDS);
            if ( zk.getState() != ZooKeeper.States.CONNECTED)
                throw new DataContextException("HiveDataContest", "Timeout: Failed to connect ZooKeeper");
            List sessions = zk.getChildren((new StringBuilder()).append("/").append(namespace).toString(), false);
            for ( int i = 0; i < sessions.size(); i++)
            {
                String hiveServer = (String)sessions.get(i);
                StringBuilder serverUri = new StringBuilder();
                logInfo(context, 3, (new StringBuilder()).append("ZooKeeper Hive Server: ").append(hiveServer).toString());
                // Child names are ';'-separated name=value pairs: "serverUri=h1:10001;version=x"
                // yields "h1:10001", and a value without exactly one colon is ignored.
                String tokens[] = hiveServer.split(";");
                for ( String token : tokens)
                {
                    String serversFound[] = token.split("=");
                    if ( serversFound == null || serversFound.length != 2 || !StringUtils.equalsIgnoreCase("serverUri", serversFound[0]))
                        continue;
                    String serverUrl[] = serversFound[1].split(":");
                    if ( serverUrl != null && serverUrl.length == 2)
                        serverUri.append(serverUrl[0]).append(":").append(serverUrl[1]);
                }

                if ( serverUri.length() == 0)
                {
                    if ( zk.exists((new StringBuilder()).append("/").append(namespace).append("/").append(hiveServer).toString(), true) != null)
                    {
                        byte hiveData[] = zk.getData((new StringBuilder()).append("/").append(namespace).append("/").append(hiveServer).toString(), null, null);
                        logInfo(context, 3, (new StringBuilder()).append("ZooKeeper Hive Data: ").append(StringUtils.decodeBytes(hiveData)).toString());
                        // A child without a usable serverUri token adds an address only if its
                        // node data names both a bind host and a port.
                        String connectionDetails = parseZooKeeperData(StringUtils.decodeBytes(hiveData));
                        if ( !StringUtils.isEmpty(connectionDetails))
                        {
                            availableSessions.append(connectionDetails).append(",");
                            logInfo(context, 1, (new StringBuilder()).append("ZooKeeper Hive Connection String Details: ").append(connectionDetails).toString());
                        }
                    }
                } else
                {
                    availableSessions.append(serverUri.toString()).append(",");
                }
            }

        }
        finally
        {
            if ( zk != null)
                zk.close();
        }
        return availableSessions.toString();
    }

    /**
     * The whole text is lowercased first, so names match in any case and the host comes back
     * lowercase: "hive.server2.thrift.bind.host=H1;hive.server2.thrift.port=10000" gives
     * "h1:10000". Null is returned when either value is missing.
     */
    private String parseZooKeeperData(String zkData) throws DataContextException
    {
        String host = null;
        String port = null;
        String zkValues[] = zkData.toLowerCase().split(";");
        for ( String nameValue : zkValues)
        {
            String name_value[] = nameValue.split("=");
            if ( name_value != null && name_value.length == 2)
            {
                String name = name_value[0].toLowerCase();
                String value = name_value[1];
                if ( name.equals("hive.server2.thrift.bind.host"))
                    host = value;
                else
                if ( name.equals("hive.server2.thrift.port"))
                    port = value;
            }
        }

        return !StringUtils.isEmpty(host) && !StringUtils.isEmpty(port) ? (new StringBuilder()).append(host).append(":").append(port).toString() : null;
    }

    /**
     * Rewrites server and port as parallel comma lists. Example: server "a", port 10000 and hosts
     * "b:10001,c:10002" with includeDefault give server "a,b,c" and port "10000,10001,10002".
     * Entries not in host:port form are skipped. The values are written to the context, where
     * applyConfig reads them on the next connectWithConfig().
     */
    private void applyFailoverHosts(String hosts, boolean includeDefault) throws Exception
    {
        if ( !StringUtils.isEmpty(hosts))
        {
            StringBuilder server = new StringBuilder();
            StringBuilder port = new StringBuilder();
            String hostarray[] = StringUtils.tokenize(hosts, true, ",");
            if ( hostarray.length > 0 && includeDefault)
            {
                server.append(connParams.server).append(",");
                port.append(connParams.port).append(",");
            }
            for ( int i = 0; i < hostarray.length; i++)
            {
                String element[] = StringUtils.tokenize(hostarray[i], true, ":");
                if ( element.length == 2)
                {
                    server.append(element[0]);
                    port.append(element[1]);
                    // A comma is added only when another entry follows.
                    if ( i + 1 < hostarray.length)
                    {
                        server.append(",");
                        port.append(",");
                    }
                }
            }

            context.setProperty("server", server.toString());
            context.setProperty("port", port.toString());
            connParams.server = context.getProperty("server");
            connParams.port = StringUtils.parseInt(context.getProperty("port"), 10000);
        }
    }

    /**
     * Returns an empty array for a null statement or non-Hive metadata; otherwise returns every
     * column of every column set, in the Hashtable's key order.
     */
    private ColumnInfo[] getColumnsFromMetadata(QuerySession meta, SqlStatement table) throws Exception
    {
        ColumnInfo cols[] = new ColumnInfo[0];
        HiveMetadata oMeta = null;
        if ( meta instanceof HiveMetadata)
            oMeta = (HiveMetadata)meta;
        if ( oMeta != null && table != null)
        {
            Hashtable tableMapping = oMeta.getColumnSets(table);
            List colList = new ArrayList();
            for ( Enumeration e = tableMapping.keys(); e.hasMoreElements(); )
            {
                String tableKey = (String)e.nextElement();
                ColumnSet tbl = (ColumnSet)tableMapping.get(tableKey);
                for ( int k = 0; k < tbl.count(); k++)
                {
                    colList.add(tbl.get(k));
                }

            }

            cols = new ColumnInfo[colList.size()];
            for ( int i = 0; i < cols.length; i++)
                cols[i] = (ColumnInfo)colList.get(i);

        }
        return cols;
    }

    /**
     * Produces the header from appendValuesHeader followed by one row of values in the table's own
     * column order, with NULL for columns the INSERT leaves out. With insert-select syntax the row
     * is wrapped as "( SELECT STACK (1, ...)) AS T".
     */
    private String buildInsertSql(StatementRequest query, Parameters params) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        appendValuesHeader(query, connParams, sb, session);
        TableName table = query.getNode().getTable();
        // Column order comes from the table definition, not from the INSERT, so matchColumns can
        // place every value.
        ColumnInfo cols[] = ConnectionStringParser.fetchColumnInfo(context, table.getCatalog(), table.getSchema(), table.getName());
        if ( params != null)
            ConnectionStringParser.applyParameters(query, params, session.metadata.getFormatSettings());
        HiveSqlBuilder queryBuilder = new HiveSqlBuilder(session);
        ExpressionList matchedValues = matchColumns(params, cols, query.getInsert());
        String sqlValues = queryBuilder.formatValues(matchedValues);
        if ( connParams.useInsertSelectSyntax)
            sb.append("( SELECT STACK (").append("1").append(", ").append(sqlValues.toString()).append(")) AS T");
        else
            sb.append("(").append(sqlValues).append(")");
        return sb.toString();
    }

    /**
     * Appends one batch row's values. They are wrapped in parentheses for the plain VALUES form,
     * and left bare for insert-select syntax, a flat STACK argument list, and for newline mode, a
     * line of the uploaded file.
     */
    private static void appendClause(StatementRequest update, ColumnInfo cols[], HiveSqlBuilder queryBuilder, Parameters params, StringBuilder sb, ConnectionProperties connParams, boolean newlineSeparated, FormatSettings props) throws Exception
    {
        if ( params != null)
            ConnectionStringParser.applyParameters(update, params, props);
        ExpressionList matchedValues = matchColumns(params, cols, update.getInsert());
        if ( connParams.useInsertSelectSyntax)
            queryBuilder.appendValues(matchedValues, sb);
        else
        if ( !newlineSeparated)
        {
            sb.append("(");
            queryBuilder.appendValues(matchedValues, sb);
            sb.append(")");
        } else
        {
            queryBuilder.appendValues(matchedValues, sb);
        }
    }

    /**
     * Appends one row's WHERE condition wrapped as " (...) ", so the uploader's " OR " joins rows
     * like "(id = 1) OR (id = 2)".
     */
    private static void appendCondition(StatementRequest update, HiveSqlBuilder queryBuilder, Parameters params, StringBuilder sb, FormatSettings props) throws Exception
    {
        if ( params != null)
            ConnectionStringParser.applyParameters(update, params, props);
        sb.append(" (");
        sb.append(queryBuilder.formatCondition(update.getWhereClause().getCondition()));
        sb.append(") ");
    }

    /**
     * Writes the statement text generated for an empty InsertStatement on the target table, with
     * qualified names, followed by "SELECT T.* FROM " or "VALUES ".
     */
    private static void appendValuesHeader(StatementRequest query, ConnectionProperties connParams, StringBuilder sb, HiveConnection conn) throws Exception
    {
        HiveSqlBuilder queryBuilder = new HiveSqlBuilder(conn);
        SqlOptions options = HiveSqlBuilder.DIALECT.newOptions();
        options.setQualifiedNames(true);
        queryBuilder.setOptions(options);
        SqlStatement table = query.getNode();
        queryBuilder.setStatement(new InsertStatement(null));
        queryBuilder.setTable(table.getTable());
        String tableName = queryBuilder.getSql();
        sb.append(tableName);
        if ( connParams.useInsertSelectSyntax)
            sb.append("SELECT T.* FROM ");
        else
            sb.append("VALUES ");
    }

    /**
     * Writes the statement text generated for an empty DeleteStatement on the table, followed by "
     * WHERE ".
     */
    private static void appendWhereHeader(StatementRequest query, StringBuilder sb, HiveConnection conn) throws Exception
    {
        HiveSqlBuilder queryBuilder = new HiveSqlBuilder(conn);
        SqlStatement table = query.getNode();
        queryBuilder.setStatement(new DeleteStatement(null));
        queryBuilder.setTable(table.getTable());
        String tableName = queryBuilder.getSql();
        sb.append(tableName);
        sb.append(" WHERE ");
    }

    /**
     * Lines values up with the table's columns, comparing names in lowercase. It takes the
     * INSERT's explicit column list when there is one. Without one, it takes the parameters by
     * position when their count equals the column count, and otherwise the VALUES rows by
     * position, where a later row overwrites an earlier one. Table (id, name, age) with INSERT
     * (name, id) gives id, name, NULL.
     */
    protected static ExpressionList<SelectColumn> matchColumns(Parameters values, ColumnInfo cols[], InsertStatement fromList)
    {
        ExpressionList newList = new ExpressionList<>();
        Hashtable columnList = new Hashtable();
        ExpressionList fromValues = fromList.getColumns();
        if ( fromValues.size() == 0)
        {
            if ( values.size() == cols.length)
            {
                for ( int k = 0; k < cols.length; k++)
                {
                    ParamValue info = (ParamValue)values.get(k);
                    ColumnInfo col = cols[k];
                    columnList.put(col.getName().toLowerCase(), new ColumnExpression(col.getName(), new LiteralExpression(new Literal(info.getType(), info.getValue(), null))));
                }

            } else
            if ( fromList.getValueRows().size() > 0)
            {
                ExpressionList valueList = fromList.getValueRows();
                for ( int k = 0; k < valueList.size(); k++)
                {
                    Expression rowValues[] = (Expression[])valueList.get(k);
                    for ( int i = 0; i < cols.length; i++)
                        columnList.put(cols[i].getName().toLowerCase(), new ColumnExpression(cols[i].getName(), rowValues[i]));
                }
            }
        } else
        {
            for ( int k = 0; k < fromValues.size(); k++)
            {
                SelectColumn col = (SelectColumn)fromValues.get(k);
                String colName = col.getName().toLowerCase();
                if ( col.isParameter())
                    columnList.put(colName, new ColumnExpression(colName, new LiteralExpression(col.getParameter().getValue())));
                else
                    columnList.put(colName, col);
            }

        }
        for ( int k = 0; k < cols.length; k++)
        {
            String colName = cols[k].getName().toLowerCase();
            if ( columnList.containsKey(colName))
                newList.add(columnList.get(colName));
            else
                newList.add(new ColumnExpression(cols[k].getName(), new LiteralExpression(new Literal(LiteralType.NULL, "NULL"))));
        }

        return newList;
    }

    /**
     * Recognizes SELECT * FROM NativeQuery(x) with no WHERE, GROUP BY, ORDER BY, joins, HAVING or
     * LIMIT, and turns x into a statement flagged as native. A subquery argument contributes its
     * SQL text; any other argument is read as a literal string and parsed. Other NativeQuery forms
     * throw, and all other requests return null.
     */
    private static StatementHandle createStatementFor(ConnectionContext context, RequestSpec spec) throws Exception
    {
        if ( spec.getQuery() != null && spec.getQuery().getSelect() != null)
        {
            SelectStatement select = spec.getQuery().getSelect();
            if ( select.getTable() != null && select.getTable().isFunction())
            {
                TableName from = select.getTable();
                if ( StringUtils.equalsIgnoreCase("NativeQuery", from.getName()))
                {
                    if ( select.getColumns().size() == 1 && select.getColumns().get(0) instanceof AllColumns && select.getCriteria() == null && (select.getGroupBy() == null || select.getGroupBy().size() == 0) && (select.getOrderBy() == null || select.getOrderBy().size() == 0) && (select.getJoins() == null || select.getJoins().size() == 0) && select.getHaving() == null && select.getLimit() == null)
                    {
                        StatementRequest plan;
                        if ( from.getFunction().getArguments().get(0) instanceof SubQuery)
                        {
                            SubQuery sub = (SubQuery)from.getFunction().getArguments().get(0);
                            plan = new StatementRequest(sub.getSql());
                        } else
                        {
                            Expression query = ((Expression) (from.getFunction().getArguments().get(0)));
                            StatementRequest queryPlan = StatementRequest.parse(query.getLiteral().toText(""));
                            plan = queryPlan;
                        }
                        RequestSpec newSpec = new RequestSpec(plan, spec.getParameters(), spec.getMaxRows(), spec.getTimeout());
                        SimpleStatement statement = new SimpleStatement(context, newSpec);
                        statement.setNativeQuery(true);
                        return statement;
                    } else
                    {
                        throw ErrorFactory.create("NativeQuery", "The query cannot be executed. When NativeQuery is used, only SELECT * FROM NativeQuery() is allowed.", new Object[0]);
                    }
                }
            }
        }
        return null;
    }

    /**
     * With a handle, cancels and then closes the operation, ignoring errors from either. Without
     * one, a TransportException rebuilds the connection: the session is closed with errors
     * ignored, the transport closed and a new session opened, and a failure of that open
     * propagates. Other errors without a handle change nothing.
     */
    private void cleanupFailedOperation(OperationHandle opHandle, HiveConnection conn, ConnectionProperties connParams, Exception ex) throws Exception
    {
        if ( opHandle != null)
        {
            Object sync = conn.getLock();
            try
            {
                synchronized(sync)
                {
                    CancelOperationRequest cancelReq = new CancelOperationRequest(opHandle);
                    conn.client.cancelOperation(cancelReq);
                }
            }
            catch ( Exception cancelEx)
            {
            }
            try
            {
                synchronized(sync)
                {
                    CloseOperationRequest closeOpReq = new CloseOperationRequest(opHandle);
                    conn.client.closeOperation(closeOpReq);
                }
            }
            catch ( Exception closeEx)
            {
            }
        } else
        if ( ex instanceof TransportException)
        {
            try
            {
                closeSession(conn, connParams);
            }
            catch ( Exception ex2)
            {
            }
            conn.transport.close();
            openSession(conn, connParams);
        }
    }

    /**
     * Reads every row only to reach the end, then closes the result even on failure;
     * connectWithConfig uses it for the set and use statements, whose output is not needed.
     */
    private void drain(ResultIterator rowset) throws Exception
    {
        try
        {
            while ( rowset.next())
            {
            }
        }
        finally
        {
            if ( rowset != null)
                rowset.close();
        }
    }

    /**
     * The literal "databricks" does not start with "spark", so IS_SPARK is false, while
     * IS_DATABRICKS is true.
     */
    public static final boolean IS_SPARK = "Databricks".toLowerCase().startsWith("spark");
    public static final boolean IS_DATABRICKS = "Databricks".toLowerCase().startsWith("databricks");
    protected HiveConnection session;
    protected ConnectionProperties connParams;
    protected ConnectionContext context;
    /**
     * Rows added since clearBatches, which is also the index the next added row receives.
     */
    private int batchCount;
    /**
     * Uploaders in add order, each holding consecutive rows of one query; null until the first
     * addBatch and again after clearBatches.
     */
    private ArrayList<BatchUploader> batches;
    /**
     * Maps each failed chunk's exception to its row range {start, end}, end exclusive; null until
     * the first failure.
     */
    private Hashtable<Exception, Integer[]> batchErrors;
    private boolean useUploadApi;
    /**
     * connectWithConfig resets it to false, and executeBatch sets it after its first attempt to
     * create the DBFS directory.
     */
    private boolean uploadDirCreated;
    private boolean hasDeletes;

    /**
     * session stays null until connectWithConfig(), which testConnection and close() check for.
     */
    public DatabricksDriver(ConnectionContext context)
    {
        hasDeletes = false;
        this.context = context;
        connParams = new ConnectionProperties();
    }

    /**
     * One batch SQL fragment with the row range {start, end} it covers, end exclusive, counted
     * across the whole batch.
     */
    class Chunk
    {

        public StringBuilder sql;
        public Integer range[];

        public Chunk(StringBuilder sql, Integer range[])
        {
            this.range = range;
            this.sql = sql;
        }
    }

    /**
     * Rewrites ORDER BY items that name a select-list entry so that they use that entry's
     * expression. An item matches by name alone when either side lacks a table, and otherwise by
     * table and name, ignoring case. The first match wins, and non-column items are left alone.
     */
    class ColumnResolver extends ExpressionVisitor
    {

        @Override
        protected SortItem visitSortItem(SortItem expr) throws Exception
        {
            ExpressionList fields = select.getColumns();
            Expression base = expr.getExpression();
            if ( !(base instanceof ColumnExpression))
                return expr;
            int index = -1;
            ColumnExpression col = (ColumnExpression)base;
            for ( int k = 0; k < fields.size(); k++)
            {
                String table = null;
                TableName fieldTable = ((SelectColumn)fields.get(k)).getTable();
                if ( fieldTable != null)
                    table = fieldTable.getName();
                String alias = ((SelectColumn)fields.get(k)).getName();
                if ( table == null || col.getTable() == null)
                {
                    if ( StringUtils.equalsIgnoreCase(alias, col.getName()))
                        index = k;
                } else
                if ( StringUtils.equalsIgnoreCase(table, col.getTableName()) && StringUtils.equalsIgnoreCase(alias, col.getName()))
                    index = k;
                if ( index != -1)
                    break;
            }

            // The original item's direction, nulls order and position are kept.
            if ( index != -1)
                expr = new SortItem((Expression)fields.get(index), expr.getDirection(), expr.getNullsOrder(), expr.getPosition());
            return expr;
        }
    }

    /**
     * Feeds column metadata from a DESC statement into TableColumnReader. getColumnCount runs the
     * statement and caches the parsed columns, so getColumn is valid only after getColumnCount for
     * the same table. A failed DESC reports zero columns.
     */
    class DescribeQuery extends TableColumnReader
    {

        @Override
        protected int getColumnCount(TableName tableRef)
        {
            try
            {
                columnsResult = describeColumns(tableRef);
            }
            catch ( Exception err)
            {
                return 0;
            }
            return columnsResult.size();
        }

        @Override
        protected ColumnNode getColumn(TableName tableNode, int colIndex)
        {
            return columnsResult.get(colIndex);
        }

        private ColumnNode describeColumns(TableName table) throws Exception
        {
            String name = table.getName();
            String schemaName = table.getSchema();
            StringBuilder query = new StringBuilder();
            query.append("DESC ");
            // backticks inside the names are doubled so each name stays one quoted identifier
            if ( !StringUtils.isEmpty(schemaName))
                query.append("`").append(schemaName.replace("`", "``")).append("`.");
            query.append("`").append(String.valueOf(name).replace("`", "``")).append("`");
            columnsResult = ColumnNode.forTable(name);
            ResultIterator colDetail = driver.executeQuery(session, connParams, query.toString());
            try
            {
                while ( colDetail.next())
                {
                    String col_name = (String)colDetail.getValue(0, java.sql.Types.VARCHAR);
                    String data_type = (String)colDetail.getValue(1, java.sql.Types.VARCHAR);
                    String comment = (String)colDetail.getValue(2, java.sql.Types.VARCHAR);
                    // Stops at the first partition section header; rows after it are not read.
                    if ( StringUtils.equalsIgnoreCase(col_name, "# Partition Information") || StringUtils.equalsIgnoreCase(col_name, "# Partitioning"))
                        break;
                    // Rows with an empty name or type are skipped.
                    if ( StringUtils.isEmpty(col_name) || StringUtils.isEmpty(data_type))
                        continue;
                    // HiveTypeParser turns known types into column nodes; other types become
                    // string columns that keep the original type name for display.
                    ColumnNode parsed = HiveTypeParser.parseColumn(col_name, data_type, comment, table, ti);
                    if ( parsed.isKnownType())
                        columnsResult.add(parsed);
                    else
                    {
                        // unknown types are exposed as strings, keeping the native type name for display
                        int newType = HiveTypes.toSqlType("string");
                        Hashtable props = null;
                        String originalType = parsed.getTypeName();
                        if ( !StringUtils.isEmpty(originalType))
                        {
                            props = new Hashtable();
                            props.put("displayDataType", originalType);
                        }
                        TypeDetails ti2 = ti.resolve(newType, null, null, null);
                        ColumnInfo column = new ColumnInfo(0, table.getCatalog(), table.getSchema(), name, col_name, newType, ti2.length, ti2.precision, ti2.scale, false, true, false, true, false, false, false, comment, null, props);
                        columnsResult.add(ColumnNode.forColumn(col_name, column));
                    }
                }

            }
            catch ( Exception ex)
            {
                throw ex;
            }
            finally
            {
                if ( colDetail != null)
                    colDetail.close();
            }
            return columnsResult;
        }

        private HiveConnection session;
        private ConnectionProperties connParams;
        private ColumnNode columnsResult;
        private TypeProvider ti;
        private DatabricksDriver driver;

        public DescribeQuery(HiveConnection session, ConnectionProperties connParams, TypeProvider ti, DatabricksDriver driver)
        {
            this.session = session;
            this.connParams = connParams;
            this.ti = ti;
            this.driver = driver;
        }
    }

    /**
     * Collects the rows of one INSERT or DELETE query as SQL fragments and cuts them into chunks.
     * When the buffer already exceeds maxSqlLength as a row arrives, it becomes a chunk that ends
     * before that row. With the default 4194304 and a 4194400-character buffer at row 9, rows
     * chunkStart to 8 form a chunk and row 9 starts a new buffer. The test runs before appending,
     * so a chunk can exceed the limit by one row.
     */
    class BatchUploader
    {

        public boolean isInsertSelect()
        {
            return connParams.useInsertSelectSyntax;
        }

        /**
         * POSTs to /api/2.0/dbfs/mkdirs on the server for /FileStore/shared_uploads/<user>,
         * sending the password as a bearer token; failures are only logged at level 3.
         */
        public void createUploadDir()
        {
            try
            {
                HttpRequest conf = new HttpRequest();
                conf.setPoolKey("testPoolKey");
                conf.setHttpVersion("1.1");
                conf.setUrl((new StringBuilder()).append("https://").append(connParams.server).append("/api/2.0/dbfs/mkdirs").toString());
                conf.setAuthorization((new StringBuilder()).append("Bearer ").append(connParams.password).toString());
                conf.setContentType("application/json");
                conf.setAccept("*/*");
                conf.addHeader("Accept-Encoding", "gzip, deflate, br");
                conf.setLogSink(context.getLogSink());
                HttpCall http = new HttpCall(conf, true);
                http.setBody((new StringBuilder()).append("{\"path\":\"/FileStore/shared_uploads/").append(connParams.user).append("\"}").toString());
                http.execute();
            }
            catch ( Exception ex)
            {
                context.getLogSink().log(3, LogCategory.GENERAL, "Error to make upload dir");
            }
        }

        /**
         * The file name is "tempUploadFile" plus the current milliseconds plus ".csv", and the
         * same name is used in the local temp directory and in the DBFS path under the user's
         * folder.
         */
        public void createTempFile() throws Exception
        {
            tempFileName = (new StringBuilder()).append("tempUploadFile").append(System.currentTimeMillis()).append(".csv").toString();
            localPath = StringUtils.combinePath(StringUtils.tempDirectory(), tempFileName);
            dbfsPath = (new StringBuilder()).append("/FileStore/shared_uploads/").append(connParams.user).append("/").append(tempFileName).toString();
            tempFile = new RandomAccessFile(localPath, "rw");
        }

        public void write(String s) throws Exception
        {
            tempFile.write(StringUtils.toBytes(s));
        }

        public void closeTempFile() throws Exception
        {
            tempFile.close();
        }

        /**
         * Sends the local file to /api/2.0/dbfs/put as a multipart form. Only an
         * InvalidSessionException, directly or in the cause chain, is retried, after its
         * retry-after value when positive and the policy wait otherwise. With 3 retries allowed
         * there are at most 4 sends. Returns true on success; every failure throws.
         */
        public boolean uploadTempFile() throws Exception
        {
            HttpRequest conf = new HttpRequest();
            conf.setPoolKey("testPoolKey");
            conf.setHttpVersion("1.1");
            conf.setUrl((new StringBuilder()).append("https://").append(connParams.server).append("/api/2.0/dbfs/put").toString());
            conf.setAuthorization((new StringBuilder()).append("Bearer ").append(connParams.password).toString());
            conf.setContentType("multipart/form-data");
            conf.setAccept("*/*");
            conf.setLogSink(context.getLogSink());
            conf.addHeader("Accept-Encoding", "gzip, deflate, br");
            conf.addHeader("Connection", "keepalive");
            HttpCall http = new HttpCall(conf, true);
            http.addParameter("path", dbfsPath);
            http.addFile("contents", localPath);
            int retryInterval = RetryPolicy.getRetryWait(context);
            int numRetries = RetryPolicy.getMaxAttempts(context);
            int retry = 0;
            while ( true)
            {
                Exception error;
                try
                {
                    // retry is counted before each send, so the test retry <= numRetries allows
                    // numRetries extra attempts.
                    retry++;
                    http.send();
                    error = null;
                }
                catch ( DataContextException err)
                {
                    InvalidSessionException retryable = null;
                    if ( err instanceof InvalidSessionException)
                    {
                        retryable = (InvalidSessionException)err;
                    } else
                    if ( StringUtils.hasCause(err, InvalidSessionException.class))
                    {
                        for ( Throwable cause = err.getCause(); cause != null; cause = cause.getCause())
                        {
                            if ( cause instanceof InvalidSessionException)
                            {
                                retryable = (InvalidSessionException)cause;
                                break;
                            }
                        }
                    }
                    if ( retryable == null)
                        throw err;
                    if ( retry <= numRetries)
                    {
                        if ( retryable.getRetryAfter() > 0)
                            retryInterval = retryable.getRetryAfter();
                        if ( context.getLogSink() != null)
                            context.getLogSink().log(1, LogCategory.GENERAL.withTag("ProviderDV"), MessageFormatter.format("Retrying the request attempt number [{0}] after finding error: {1}",
                                Integer.valueOf(retry), StringUtils.describe(retryable)));
                        try
                        {
                            Thread.sleep(retryInterval);
                        }
                        catch ( InterruptedException ex) { }
                        continue;
                    }
                    error = retryable;
                }
                catch ( Exception err)
                {
                    error = err;
                }
                if ( error != null)
                    throw error;
                return error == null;
            }
        }

        /**
         * Runs LOAD DATA LOCAL INPATH 'dbfs:<path>' INTO TABLE <qualified name> and checks the
         * status of the execute call and of one status request.
         */
        public void loadIntoTable(HiveConnection conn) throws Exception
        {
            SqlStatement table = batchQuery.getNode();
            String tableName = table.getQualifiedName();
            String loadSql = (new StringBuilder()).append("LOAD DATA LOCAL INPATH '").append("dbfs:").append(dbfsPath).append("'").append(" INTO TABLE ").append(tableName).append(";").toString();
            Object sync = conn.getLock();
            ExecuteStatementRequest queryRequest = new ExecuteStatementRequest(conn.sessionHandle, loadSql);
            ExecuteStatementResponse queryResponse = null;
            synchronized(sync)
            {
                queryResponse = conn.client.executeStatement(queryRequest);
            }
            DatabricksDriver.checkStatus(queryResponse.getStatus(), connParams);
            GetOperationStatusResponse jobStatusResp;
            synchronized(sync)
            {
                jobStatusResp = conn.client.getOperationStatus(new GetOperationStatusRequest(queryResponse.operationHandle));
            }
            DatabricksDriver.checkStatus(jobStatusResp.getStatus(), connParams);
        }

        /**
         * POSTs a recursive delete for the uploaded DBFS path; failures are only logged.
         */
        public void deleteUploadedFile()
        {
            try
            {
                HttpRequest conf = new HttpRequest();
                conf.setPoolKey("testPoolKey");
                conf.setHttpVersion("1.1");
                conf.setUrl((new StringBuilder()).append("https://").append(connParams.server).append("/api/2.0/dbfs/delete").toString());
                conf.setAuthorization((new StringBuilder()).append("Bearer ").append(connParams.password).toString());
                conf.setContentType("application/json");
                conf.setAccept("*/*");
                conf.setLogSink(context.getLogSink());
                conf.addHeader("Accept-Encoding", "gzip, deflate, br");
                HttpCall http = new HttpCall(conf, true);
                http.setBody((new StringBuilder()).append("{\"path\":\"").append(dbfsPath).append("\",\"recursive\":true}").toString());
                http.execute();
            }
            catch ( Exception err)
            {
                context.getLogSink().log(3, LogCategory.GENERAL, "Error to delete upload file");
            }
        }

        public void deleteTempFile()
        {
            StringUtils.deleteFile(localPath);
        }

        public StatementRequest getQuery()
        {
            return batchQuery;
        }

        /**
         * Appends one row's fragment. Column metadata for the target table is fetched once, on the
         * first row. The separator is " OR " for deletes, a newline in upload mode and ", "
         * otherwise.
         */
        public void add(int pos, Parameters paramValues) throws Exception
        {
            if ( columns == null)
            {
                TableName table = batchQuery.getNode().getTable();
                columns = ConnectionStringParser.fetchColumnInfo(context, table.getCatalog(), table.getSchema(), table.getName());
            }
            // The size test runs before the row is appended: the full buffer becomes chunk
            // [chunkStart, pos), and this row starts the next buffer with no separator.
            if ( buffer.length() > connParams.maxSqlLength)
            {
                int chunkEnd = pos;
                Chunk chunk = new Chunk(buffer, new Integer[] {
                    Integer.valueOf(chunkStart), Integer.valueOf(chunkEnd)
                });
                chunks.addLast(chunk);
                chunkStart = chunkEnd;
                buffer = new StringBuilder();
            } else
            if ( buffer.length() > 0)
                if ( !newlineSeparator)
                {
                    if ( useOrSeparator)
                        buffer.append(" OR ");
                    else
                        buffer.append(", ");
                } else
                {
                    buffer.append("\n");
                }
            if ( useOrSeparator)
                DatabricksDriver.appendCondition(batchQuery, sqlBuilder, paramValues, buffer, session.metadata.getFormatSettings());
            else
                DatabricksDriver.appendClause(batchQuery, columns, sqlBuilder, paramValues, buffer, connParams, newlineSeparator, session.metadata.getFormatSettings());
        }

        /**
         * Always queues the buffer, even an empty one, with range [chunkStart, pos).
         */
        public void flush(int pos)
        {
            Chunk chunk = new Chunk(buffer, new Integer[] {
                Integer.valueOf(chunkStart), Integer.valueOf(pos)
            });
            chunks.addLast(chunk);
            buffer = new StringBuilder();
        }

        public boolean hasChunks()
        {
            return chunks.size() > 0;
        }

        /**
         * Removes the oldest chunk. For uploads only the raw text is returned; otherwise the WHERE
         * or VALUES header is prefixed. With insert-select syntax the text is wrapped as "( SELECT
         * STACK (n, ...)) AS T", where n is the range size, so range {0,3} gives STACK (3, ...).
         */
        public Integer[] nextChunk(StringBuilder sb, boolean usePath) throws Exception
        {
            Chunk chunk = chunks.poll();
            Integer range[] = chunk.range;
            if ( usePath)
            {
                sb.append(chunk.sql.toString());
            } else
            {
                if ( useOrSeparator)
                    DatabricksDriver.appendWhereHeader(batchQuery, sb, session);
                else
                    DatabricksDriver.appendValuesHeader(batchQuery, connParams, sb, session);
                if ( connParams.useInsertSelectSyntax)
                    sb.append("( SELECT STACK (").append(chunk.range[1].intValue() - chunk.range[0].intValue()).append(", ").append(chunk.sql.toString()).append(")) AS T");
                else
                    sb.append(chunk.sql.toString());
            }
            return range;
        }

        public void setDelete(boolean value)
        {
            useOrSeparator = value;
        }

        private ColumnInfo columns[];
        private HiveSqlBuilder sqlBuilder;
        private ConnectionContext context;
        private HiveConnection session;
        private ConnectionProperties connParams;
        private StatementRequest batchQuery;
        private StringBuilder buffer;
        private LinkedList<Chunk> chunks;
        private String tempFileName;
        private String localPath;
        private String dbfsPath;
        private RandomAccessFile tempFile;
        private boolean newlineSeparator;
        private boolean useOrSeparator;
        private int chunkStart;

        /**
         * useNewlineSeparator receives the connection's upload flag from addBatch, so upload mode
         * joins rows with newlines; table names are rendered qualified.
         */
        public BatchUploader(StatementRequest query, ConnectionContext context, ConnectionProperties connParams, HiveConnection session, boolean useNewlineSeparator)
        {
            useOrSeparator = false;
            batchQuery = query;
            this.connParams = connParams;
            this.context = context;
            buffer = new StringBuilder();
            chunks = new LinkedList<>();
            this.session = session;
            sqlBuilder = new HiveSqlBuilder(session);
            SqlOptions options = HiveSqlBuilder.DIALECT.newOptions();
            options.setQualifiedNames(true);
            sqlBuilder.setOptions(options);
            newlineSeparator = useNewlineSeparator;
        }
    }

}
