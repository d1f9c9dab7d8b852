/*
 * Serves catalog, schema, table, column and key metadata, and runs statements and batches, over a
 * Thrift CLI session to a Databricks server. Metadata comes from SHOW statements and Thrift calls.
 * Without the legacy data model, every catalog is reported under one fixed name. executeStatement
 * picks a path by the parsed statement type, and executeRequest submits asynchronously and polls.
 * Batched rows gather in BatchWriter chunks tagged with half-open row ranges, then run as INSERTs
 * or an uploaded CSV load, a temp table plus MERGE, or DELETE ... IN. currentCatalog and
 * currentSchema mirror the session namespace: each USE this code sends updates them, and
 * openSession resets them.
 */
package ElnoBex;

import org.apache.thrift.protocol.TBinaryProtocol;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * With the non-legacy data model, every catalog in results is relabelled with one fixed name, and
 * unqualified lookups go to initialCatalog. The legacy model passes server catalog names through.
 * Batch state (batchOperations, rowCount, batchErrors2) lives from the first addBatch until
 * clearBatches.
 */
public class DatabricksDataContext extends DatabricksDriver implements DataContextApi {

    /**
     * Filled lazily by buildSchemaSpec, mapping java.sql.Types codes to Spark type names, and
     * shared by every instance. It is built without a lock, so two threads may each build a map;
     * both maps hold the same entries and the last assignment stays.
     */
    public static Hashtable<Integer, String> sparkTypeNames;

    /**
     * Set from UseCloudFetch in connectWithConfig and cleared there when serverKind reports no
     * support. When true, executeRequest asks for downloadable Arrow results, compressed where
     * supported, and wraps them in CloudFetchResult.
     */
    protected boolean useCloudFetch = false;

    /**
     * Holds one BatchWriter per run of consecutive addBatch calls with equal rewritten requests,
     * in the order added. It is null before the first addBatch and after clearBatches, and
     * getBatchSize reports 0 in that state.
     */
    private ArrayList<BatchWriter> batchOperations;
    /**
     * Row ranges [start, end) of failed chunks, keyed by their exception.
     */
    private Hashtable<Exception, Integer[]> batchErrors2;
    /**
     * Global row index across all writers of the current batch. addBatch numbers each row with it
     * before incrementing, and executeBatch sizes updateCounts to it, so every chunk range indexes
     * that array directly.
     */
    private int rowCount;

    // Storage settings
    private int cloudStorageType;
    /**
     * With cloudStorageType 1 (Azure Blob storage), this holds the storage account, storageSecret
     * the access key and storageContainer the blob container. With 2 (AWS S3) they hold the access
     * key, secret key and bucket. With 0 all stay null and uploads go through DBFS.
     */
    private String storageAccessId;
    private String storageSecret;
    private String storageContainer;
    private String awsRegion;
    /**
     * Set by connectWithConfig from StoreTableInCloud. When true, CREATE TABLE outside Unity
     * Catalog gets a LOCATION under mountPoint; connectWithConfig refuses the setting when
     * cloudStorageType is 0.
     */
    private boolean storeTableInCloud;
    /**
     * DBFS path where the cloud container is mounted, built in the constructor; null when
     * cloudStorageType is 0. CREATE TABLE locations, the CSV load path and isCloudTable's prefix
     * check all sit under the /mnt/CloudStorage root it starts with.
     */
    private String mountPoint;
    /**
     * Reset to false by connectWithConfig and set by ensureCloudMounted once the mount point has
     * been checked or mounted, so the mount job runs at most once per connect.
     */
    private boolean cloudMounted;
    /**
     * Set once addBatch has created the upload directory, so createDirectory runs at most once per
     * context. Unlike cloudMounted, connectWithConfig does not reset it.
     */
    private boolean cloudDirCreated = false;
    /**
     * Set only after validateStorageSettings passes in addBatch. A failed validation leaves it
     * false, so the next upload-API batch checks again.
     */
    private boolean storageValidated;

    // Authentication
    private AzureServicePrincipalTokenProvider azureTokenProvider;
    /**
     * connectWithConfig assigns this or azureTokenProvider according to AuthScheme. disconnect
     * deletes the token of whichever is non-null, checking azureTokenProvider first.
     */
    private OAuthTokenProvider oauthTokenProvider;

    /**
     * Built on the first getColumns that needs it, from primaryKeyIdentifiers with the
     * initialCatalog and currentSchema of that moment as defaults. It is not rebuilt when the
     * current schema later changes.
     */
    private IdentifierFilter identifierFilter;
    /**
     * Created on first use by getRewriter, capturing the legacyDataModel value of that moment.
     */
    private TableRewriter rewriter;
    /**
     * Seconds read from ConnectRetryWaitTime, -1 when unset. openSession turns a 503 into a
     * ServerBusyException with retryAfter set to this value times 1000 ms, but only when the value
     * is positive.
     */
    private int retryWaitTime;
    /**
     * Raw PrimaryKeyIdentifiers property. When non-empty, it replaces server primary keys in both
     * getColumns and getPrimaryKeys.
     */
    private String primaryKeyIdentifiers;

    /**
     * Created in connectWithConfig: kind 1 for HTTP paths containing endpoints or warehouses, kind
     * 0 otherwise. openSession sets its version. Its supports answers decide the GetColumns,
     * pattern, primary-key, compression and cloud-fetch handling.
     */
    private ServerKind serverKind;
    /**
     * Read from UseLegacyDataModel. openSession forces it false when the server cannot use
     * multiple catalogs.
     */
    private boolean legacyDataModel;
    /**
     * Taken from the OpenSession response and turned off by filterCatalogs when SHOW CATALOGS
     * yields no rows. When false, catalog arguments to Thrift calls are null and SHOW DATABASES is
     * sent unqualified.
     */
    private boolean supportsNamespaces;
    /**
     * Catalog the server session is in, as tracked by useCatalog and openSession. Catalog switches
     * made by statements that bypass useCatalog are not seen here.
     */
    private String currentCatalog;
    /**
     * Catalog the server reported at OpenSession, or hive_metastore when it reported none. It is
     * the default for null catalog arguments and, without the legacy model, the catalog every
     * metadata call uses.
     */
    private String initialCatalog;
    /**
     * Schema that unqualified names resolve in. openSession sets it from the database property,
     * useCatalog sets it to default, and executeStatement follows plain USE statements.
     */
    private String currentSchema;
    /**
     * Single-entry list holding initialCatalog, returned by filterCatalogs whenever namespaces are
     * not supported.
     */
    private List<CatalogEntry> catalogList;
    /**
     * Read from QueryAllMetadata. When false, metadata calls with a null catalog or schema are
     * narrowed to initialCatalog and currentSchema.
     */
    private boolean queryAllMetadata;

    /**
     * Only reads and stores the cloud storage settings. They are checked later by
     * validateStorageSettings, on the first batch that uses the upload API.
     */
    public DatabricksDataContext(ConnectionContext ctx) {
        super(ctx);

        cloudDirCreated = false;

        // Matched case-insensitively. Any other value, including an absent property, selects type
        // 0, which the rest of the class treats as DBFS with no mount.
        String storageType = ctx.getProperty("CloudStorageType");
        if (StringUtils.equalsIgnoreCase(storageType, "Azure Blob storage")) {
            cloudStorageType = 1;
        } else if (StringUtils.equalsIgnoreCase(storageType, "AWS S3")) {
            cloudStorageType = 2;
        } else {
            cloudStorageType = 0;
        }

        if (cloudStorageType == 1) {
            storageAccessId = ctx.getProperty("AzureStorageAccount");
            storageSecret = ctx.getProperty("AzureAccessKey");
            storageContainer = ctx.getProperty("AzureBlobContainer");
            // Example: account acct and container data give
            // /mnt/CloudStorage/AzureBlobStorage/acct/data, so each account and container pair
            // gets its own mount point.
            mountPoint = "/mnt/CloudStorage" + "/AzureBlobStorage/" + storageAccessId + "/" + storageContainer;
        } else if (cloudStorageType == 2) {
            storageAccessId = ctx.getProperty("AWSAccessKey");
            storageSecret = ctx.getProperty("AWSSecretKey");
            storageContainer = ctx.getProperty("AWSS3Bucket");
            awsRegion = ctx.getProperty("AWSRegion");
            // The S3 mount point is keyed by bucket alone; for example, bucket logs gives
            // /mnt/CloudStorage/AWSS3/logs.
            mountPoint = "/mnt/CloudStorage" + "/AWSS3/" + storageContainer;
        }

        storageValidated = false;
    }

    /**
     * Without the legacy model, only the fixed catalog name is returned and the server is not
     * asked. Otherwise the list is filtered to initialCatalog, unless QueryAllMetadata is on; then
     * every catalog except system is listed.
     */
    @Override
    public CatalogEntry[] getCatalogs() throws Exception {
        String catalog = null;
        if (!queryAllMetadata) {
            catalog = initialCatalog;
        }
        if (!legacyDataModel) {
            return CatalogEntry.fromNames(new String[] { "CData" });
        }
        List<CatalogEntry> list = filterCatalogs(catalog);
        return list.toArray(new CatalogEntry[list.size()]);
    }

    /**
     * An empty or null name returns every catalog. A name whose pattern kind matchesPattern
     * handles is matched by it. Any other name needs a case-insensitive exact match and yields at
     * most one entry. Without namespace support the server is not asked and catalogList is
     * returned.
     */
    private List<CatalogEntry> filterCatalogs(String catalog) throws Exception {
        if (!supportsNamespaces) {
            return catalogList;
        }
        List<CatalogEntry> catalogs = listCatalogs();
        // An empty SHOW CATALOGS result turns namespace support off for the rest of the
        // connection; listCatalogs also returns an empty list on any failure. This changes how
        // listSchemas, isUnityCatalog and the key lookups qualify names.
        if (catalogs.size() == 0) {
            supportsNamespaces = false;
            return catalogList;
        }
        if (StringUtils.isEmpty(catalog)) {
            return catalogs;
        }
        ArrayList<CatalogEntry> result = new ArrayList<>(catalogs.size());
        NamePattern pattern = NamePattern.parse(catalog, "CatalogName", true);
        if (!isPatternSupported(pattern)) {
            // Without a usable pattern only an exact match is returned
            for (CatalogEntry entry : catalogs) {
                if (StringUtils.equalsIgnoreCase(catalog, entry.getName())) {
                    result.add(entry);
                    return result;
                }
            }
            return result;
        }
        for (CatalogEntry entry : catalogs) {
            if (matchesPattern(pattern, entry.getName())) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Runs SHOW CATALOGS, reads each name from column 0 and leaves out the system catalog. Any
     * failure is swallowed and returns the rows read so far, often none, which the caller takes as
     * no namespace support.
     */
    private List<CatalogEntry> listCatalogs() throws Exception {
        List<CatalogEntry> list = new ArrayList<>();
        String query = "SHOW CATALOGS";
        ResultIterator result = null;
        try {
            result = executeQuery(session, connParams, query);
            while (result.next()) {
                String value = (String) result.getValue(0, java.sql.Types.VARCHAR);
                String name = serverKind.normalizeCatalogName(value);
                if (name.equals("system")) {
                    continue;
                }
                list.add(new CatalogEntry(name, null));
            }
        } catch (Exception ex) {
            return list;
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return list;
    }

    /**
     * Unless QueryAllMetadata is on, a null catalog becomes initialCatalog and the schema filter
     * becomes currentSchema, so a plain call lists only the current schema. Without the legacy
     * model, the catalog is always initialCatalog and results are relabelled with the fixed
     * catalog name. Example: legacy model off and currentSchema sales give one entry, for sales.
     */
    @Override
    public SchemaEntry[] getSchemas(String catalog) throws Exception {
        String schema = null;
        if (!queryAllMetadata) {
            if (catalog == null) {
                catalog = initialCatalog;
            }
            schema = currentSchema;
        }
        if (!legacyDataModel) {
            catalog = initialCatalog;
        }
        List<SchemaEntry> list = new ArrayList<>();
        // One SHOW DATABASES query runs per matching catalog.
        Iterator<CatalogEntry> iterator = filterCatalogs(catalog).iterator();
        while (iterator.hasNext()) {
            for (SchemaEntry entry : filterSchemas(iterator.next().getName(), schema)) {
                list.add(entry);
            }
        }
        if (!legacyDataModel) {
            for (int i = 0; i < list.size(); i++) {
                SchemaEntry entry = list.get(i);
                list.set(i, new SchemaEntry("CData", entry.getSchema(), null));
            }
        }
        return list.toArray(new SchemaEntry[list.size()]);
    }

    /**
     * Applies filterCatalogs' matching rules to the schema names of one catalog; an empty filter
     * returns every schema.
     */
    private List<SchemaEntry> filterSchemas(String catalog, String schema) throws Exception {
        List<SchemaEntry> schemas = listSchemas(catalog);
        if (StringUtils.isEmpty(schema)) {
            return schemas;
        }
        List<SchemaEntry> result = new ArrayList<>();
        NamePattern pattern = NamePattern.parse(schema, "SchemaName", true);
        if (!isPatternSupported(pattern)) {
            for (SchemaEntry entry : schemas) {
                if (StringUtils.equalsIgnoreCase(schema, entry.getSchema())) {
                    result.add(entry);
                    return result;
                }
            }
            return result;
        }
        for (SchemaEntry entry : schemas) {
            if (matchesPattern(pattern, entry.getSchema())) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * The catalog is backquoted into the statement only when namespaces are supported. Otherwise
     * SHOW DATABASES lists the session's current catalog, while entries are still labelled with
     * the given catalog name.
     */
    private List<SchemaEntry> listSchemas(String catalog) throws Exception {
        List<SchemaEntry> list = new ArrayList<>();
        String query;
        if (!StringUtils.isEmpty(catalog) && supportsNamespaces) {
            query = "SHOW DATABASES IN `" + catalog + "`";
        } else {
            query = "SHOW DATABASES";
        }
        ResultIterator result = executeQuery(session, connParams, query);
        try {
            while (result.next()) {
                String schema = (String) result.getValue(0, java.sql.Types.VARCHAR);
                // information_schema is left out only under the catalog named main.
                if (catalog.equals("main") && schema.equals("information_schema")) {
                    continue;
                }
                list.add(new SchemaEntry(catalog, schema, null));
            }
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return list;
    }

    /**
     * True for exactly the kinds matchesPattern recognises. For any other kind, callers fall back
     * to exact names, or LIKE matching in listViews, so a kind added to matchesPattern must be
     * added here too.
     */
    private boolean isPatternSupported(NamePattern pattern) {
        return pattern.kind == 0 || pattern.kind == 4 || pattern.kind == 2 || pattern.kind == 3 || pattern.kind == 6;
    }

    /**
     * Kind 0 matches every name; kind 2 tests the prefix, 3 the suffix and 4 containment, each
     * through StringUtils with the flag argument true. An unrecognised kind never matches.
     */
    private boolean matchesPattern(NamePattern pattern, String name) {
        String value = pattern.value;
        boolean matched = false;
        if (0 == pattern.kind) {
            matched = true;
        } else if (2 == pattern.kind) {
            matched = StringUtils.startsWith(name, value, true);
        } else if (3 == pattern.kind) {
            matched = StringUtils.endsWith(name, value, true);
        } else if (4 == pattern.kind) {
            matched = StringUtils.contains(name, value, true);
        } else if (6 == pattern.kind) {
            matched = !name.equalsIgnoreCase(value);
        }
        return matched;
    }

    /**
     * Switches the server session into each matching catalog in turn, because SHOW VIEWS IN
     * `schema` is unqualified and resolves in the current catalog. Afterwards it restores the
     * previous catalog and schema. A single TABLE type lists tables only, a single VIEW type lists
     * views only, and anything else lists both. Without the legacy model, entries are relabelled
     * with the fixed name.
     */
    @Override
    public TableEntry[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        if (!queryAllMetadata) {
            if (catalog == null) {
                catalog = initialCatalog;
            }
            if (schema == null) {
                schema = currentSchema;
            }
        }
        if (!legacyDataModel) {
            catalog = initialCatalog;
        }
        // 0: tables and views, 1: tables only, 2: views only
        int tableKind = 0;
        // Only a single-element types array narrows the result; null, empty, several entries or an
        // unknown name keep kind 0.
        if (types != null && types.length == 1) {
            if (StringUtils.equalsIgnoreCase(types[0], "TABLE")) {
                tableKind = 1;
            } else if (StringUtils.equalsIgnoreCase(types[0], "VIEW")) {
                tableKind = 2;
            }
        }
        String previousCatalog = currentCatalog;
        String previousSchema = currentSchema;
        List<TableEntry> list = new ArrayList<>();
        for (CatalogEntry catalogEntry : filterCatalogs(catalog)) {
            List<TableEntry> tables = new ArrayList<>();
            String catalogName = catalogEntry.getName();
            // When a switch happens, currentSchema is also reset to default, which the restore
            // step after the loop relies on.
            useCatalog(catalogName, false, false);
            List<SchemaEntry> schemas = filterSchemas(catalogName, schema);
            if (tableKind == 0) {
                // fetchTables marks every entry as TABLE, views included. filterTables re-applies
                // the server filter, and each entry that also appears in SHOW VIEWS is replaced by
                // its VIEW entry. Example: GetTables returns t1 and v1, and SHOW VIEWS returns v1;
                // the result is t1 as TABLE and v1 as VIEW.
                List<TableEntry> allTables = filterTables(fetchTables(catalogName, schema, table, null), schema, table);
                List<TableEntry> views = listViews(schemas, table);
                for (TableEntry entry : allTables) {
                    TableEntry match = entry;
                    for (TableEntry view : views) {
                        if (StringUtils.equalsIgnoreCase(entry.getCatalog(), view.getCatalog())
                                && StringUtils.equalsIgnoreCase(entry.getSchema(), view.getSchema())
                                && StringUtils.equalsIgnoreCase(entry.getName(), view.getName())) {
                            match = view;
                            break;
                        }
                    }
                    tables.add(match);
                }
            } else if (tableKind == 1) {
                // Tables only: entries whose schema and name also appear among the views are
                // removed.
                tables = excludeTables(filterTables(fetchTables(catalogName, schema, table, null), schema, table),
                        listViews(schemas, table));
            } else if (tableKind == 2) {
                // Views only: GetTables is not called for this catalog.
                tables = listViews(schemas, table);
            }
            for (TableEntry entry : tables) {
                list.add(entry);
            }
        }
        // Restores the catalog and schema that were current before the loop, so later unqualified
        // statements keep running against them.
        useCatalog(previousCatalog, false, false);
        // useCatalog left the session in schema default, so a USE is sent only when the schema
        // before the loop was something else. The name is quoted through DatabricksQuoter.
        if (!StringUtils.equalsIgnoreCase(previousSchema, currentSchema)) {
            executeQuery(session, connParams, "USE " + DatabricksQuoter.INSTANCE.quote(previousSchema)).close();
            currentSchema = previousSchema;
        }
        // QueryTableDetails (default false) adds table comments by running describe formatted once
        // per listed table.
        if (StringUtils.parseBoolean(context.getProperty("QueryTableDetails"), false)) {
            list = addTableDetails(catalog, list);
        }
        if (!legacyDataModel) {
            for (int i = 0; i < list.size(); i++) {
                TableEntry entry = list.get(i);
                list.set(i, new TableEntry("CData", entry.getSchema(), entry.getName(), entry.getType(), entry.getOwner(),
                        entry.getRemarks(), entry.isTemporary(), null));
            }
        }
        return list.toArray(new TableEntry[list.size()]);
    }

    /**
     * Runs SHOW VIEWS once per schema and reads each view name from column 1. A view is kept when
     * the table filter is empty, matches a supported pattern, LIKE-matches a filter with an
     * underscore after its first character, or equals the filter ignoring case. One failing schema
     * aborts the whole listing with a wrapped error.
     */
    private List<TableEntry> listViews(List<SchemaEntry> schemas, String table) throws Exception {
        NamePattern pattern = NamePattern.parse(table, "TableName", true);
        List<TableEntry> list = new ArrayList<>();
        for (SchemaEntry schemaEntry : schemas) {
            String catalog = schemaEntry.getCatalog();
            String schema = schemaEntry.getSchema();
            String query = "SHOW VIEWS IN `" + schema + "`";
            ResultIterator result = null;
            try {
                result = executeQuery(session, connParams, query);
                while (result.next()) {
                    String view = (String) result.getValue(1, java.sql.Types.VARCHAR);
                    if (StringUtils.isEmpty(table)) {
                        list.add(new TableEntry(catalog, schema, view, "VIEW", null, null, false, null));
                        continue;
                    }
                    if (isPatternSupported(pattern)) {
                        if (matchesPattern(pattern, view)) {
                            list.add(new TableEntry(catalog, schema, view, "VIEW", null, null, false, null));
                        }
                        continue;
                    }
                    // Example: a_b is LIKE-matched, so its underscore acts as a wildcard. _ab,
                    // whose only underscore sits at index 0, falls through to the exact
                    // comparison.
                    if (table.indexOf("_") > 0) {
                        if (StringUtils.likeMatch(table, view)) {
                            list.add(new TableEntry(catalog, schema, view, "VIEW", null, null, false, null));
                        }
                        continue;
                    }
                    if (StringUtils.equalsIgnoreCase(view, table)) {
                        list.add(new TableEntry(catalog, schema, view, "VIEW", null, null, false, null));
                    }
                }
            } catch (Exception ex) {
                throw new DataContextException("[DatabricksDataContext]",
                        "Failed to show views, error: " + StringUtils.describe(ex), ex);
            } finally {
                if (result != null) {
                    result.close();
                }
            }
        }
        return list;
    }

    /**
     * Without force, nothing is sent when the catalog equals currentCatalog ignoring case, and
     * null is returned. With keepResult, the open result goes back to the caller, who must close
     * it; executeStatement uses this to return the USE CATALOG result.
     */
    private ResultIterator useCatalog(String catalog, boolean force, boolean keepResult) throws Exception {
        if (force || !StringUtils.equalsIgnoreCase(catalog, currentCatalog)) {
            String query = "USE CATALOG `" + catalog + "`";
            ResultIterator result = executeQuery(session, connParams, query);
            // The server opens the catalog in its schema `default`.
            currentCatalog = catalog;
            currentSchema = "default";
            if (keepResult) {
                return result;
            }
            result.close();
        }
        return null;
    }

    /**
     * With the legacy model this returns the tracked session catalog; otherwise the context's
     * catalog name, which connectWithConfig sets to the fixed name.
     */
    @Override
    public String getCurrentCatalog() {
        return legacyDataModel ? currentCatalog : context.getCatalogName();
    }

    @Override
    public String getCurrentSchema() {
        return currentSchema;
    }

    /**
     * Compares schema and name ignoring case but not catalog; getTables only passes lists from a
     * single catalog. Entries keep their input order.
     */
    private List<TableEntry> excludeTables(List<TableEntry> tables, List<TableEntry> excluded) {
        List<TableEntry> result = new ArrayList<>();
        for (TableEntry entry : tables) {
            boolean found = false;
            for (TableEntry other : excluded) {
                if (StringUtils.equalsIgnoreCase(entry.getSchema(), other.getSchema())
                        && StringUtils.equalsIgnoreCase(entry.getName(), other.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Runs describe formatted for each entry. An entry whose lookup fails is logged and left out;
     * one without a comment is kept as is; one with a comment is rebuilt with it as remarks, null
     * owner and not temporary. The catalog argument only appears in the log message.
     */
    private List<TableEntry> addTableDetails(String catalog, List<TableEntry> tables) throws Exception {
        List<TableEntry> result = new ArrayList<>();
        for (TableEntry entry : tables) {
            String schema = entry.getSchema();
            String name = entry.getName();
            TableInfo info;
            try {
                info = getTableInfo(entry.getCatalog(), entry.getSchema(), entry.getName());
            } catch (Exception ex) {
                log(3, StringUtils.format(
                        "Failed to get detailed table info, catalog: {0}, schema: {1}, table: {2}, error: {3}",
                        new String[] { catalog, schema, name, StringUtils.describe(ex) }));
                continue;
            }
            String comment = info.comment;
            if (StringUtils.isEmpty(comment)) {
                result.add(entry);
                continue;
            }
            result.add(new TableEntry(entry.getCatalog(), schema, name, entry.getType(), null, comment, false, null));
        }
        return result;
    }

    /**
     * Holds the session monitor for the whole exchange and the session lock for each client call,
     * so no other Thrift call from this class interleaves with the three steps. All rows come in
     * one FETCH_NEXT of up to Integer.MAX_VALUE rows. Columns 0 to 2 give catalog, schema and
     * name, and every entry is typed TABLE.
     */
    private List<TableEntry> fetchTables(String catalog, String schema, String table, String unused) throws Exception {
        log(2, "Executing Query: GetTablesReq [TABLE, VIEW]");
        ResultIterator result = null;
        List<TableEntry> list = new ArrayList<>();
        synchronized (session) {
            SessionHandle handle = session.sessionHandle;
            try {
                Object lock = session.getLock();
                GetTablesRequest request = new GetTablesRequest(handle);
                request.catalogName = catalog;
                request.schemaName = schema;
                request.tableName = table;
                GetTablesResponse response;
                synchronized (lock) {
                    response = session.client.getTables(request);
                }
                checkStatus(response.getStatus(), connParams);
                ResultSetMetadataResponse metadata;
                synchronized (lock) {
                    metadata = session.client.getResultSetMetadata(new ResultSetMetadataRequest(response.getOperationHandle()));
                }
                checkStatus(metadata.getStatus(), connParams);
                FetchResultsResponse rows;
                synchronized (lock) {
                    rows = session.client.fetchResults(new FetchResultsRequest(response.getOperationHandle(),
                            FetchOrientation.FETCH_NEXT, Integer.MAX_VALUE));
                }
                checkStatus(rows.getStatus(), connParams);
                // Protocol version 5 and above is read as a columnar result, anything older as a
                // row result.
                if (session.protocolVersion >= 5) {
                    result = new ColumnarResultSet(metadata.getSchema(), rows.getResults(), null,
                            (HiveMetadata) session.metadata);
                } else {
                    result = new RowResultSet(metadata.getSchema(), rows.getResults(), null,
                            (HiveMetadata) session.metadata);
                }
                while (result.next()) {
                    list.add(new TableEntry((String) result.getValue(0, java.sql.Types.VARCHAR), (String) result.getValue(1, java.sql.Types.VARCHAR),
                            (String) result.getValue(2, java.sql.Types.VARCHAR), "TABLE", null, null, false, null));
                }
                log(2, "Executed Query: GetTablesReq [TABLE, VIEW]");
            } catch (Exception ex) {
                throw ex;
            } finally {
                if (result != null) {
                    result.close();
                }
            }
        }
        return list;
    }

    /**
     * Without server GetColumns support, the table is described by DescribeQuery, with patterns
     * unescaped to literal names, and no key marking happens. Otherwise columns come from
     * fetchColumns and are filtered again when the server ignores patterns. Key columns come from
     * server primary keys or from PrimaryKeyIdentifiers and are returned as copies with the key
     * flag set.
     */
    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        if (!queryAllMetadata) {
            if (catalog == null) {
                catalog = initialCatalog;
            }
            if (schema == null) {
                schema = currentSchema;
            }
        }
        if (!serverKind.supportsGetColumns()) {
            String schemaName = StringUtils.unescapePattern(schema);
            String tableName = StringUtils.unescapePattern(table);
            // The describe path also relabels the catalog with the fixed name when the legacy
            // model is off.
            TableName tableRef = new TableName(legacyDataModel ? catalog : "CData", schemaName, tableName);
            TypeProvider mapper = getTypeMapper(session);
            return new DescribeQuery(session, connParams, mapper, this).readColumns(tableRef);
        }
        if (!legacyDataModel) {
            catalog = initialCatalog;
        }
        ColumnInfo[] columns = fetchColumns(catalog, schema, table);
        if (!serverKind.supportsColumnPatterns()) {
            columns = filterColumns(columns, schema, table);
        }
        String[] keyColumns = null;
        if (StringUtils.isEmpty(primaryKeyIdentifiers)) {
            if (serverKind.supportsPrimaryKeys()) {
                // Without namespaces no catalog is sent; otherwise a null catalog or schema falls
                // back to the tracked current one.
                PrimaryKeyInfo[] keys = fetchPrimaryKeys(supportsNamespaces ? catalog != null ? catalog : currentCatalog : null,
                        schema != null ? schema : currentSchema, table);
                keyColumns = new String[keys.length];
                for (int i = 0; i < keys.length; i++) {
                    keyColumns[i] = keys[i].getColumnName();
                }
            }
        } else {
            if (identifierFilter == null) {
                identifierFilter = new IdentifierFilter(initialCatalog, currentSchema);
                identifierFilter.parse(primaryKeyIdentifiers);
            }
            String catalogName = catalog != null ? catalog : currentCatalog;
            String schemaName = schema != null ? schema : currentSchema;
            // A null or empty answer leaves every column unmarked.
            keyColumns = identifierFilter.getKeyColumns(catalogName, schemaName, table);
        }
        if (keyColumns != null && keyColumns.length != 0) {
            ColumnInfo[] marked = new ColumnInfo[columns.length];
            for (int i = 0; i < columns.length; i++) {
                ColumnInfo col = columns[i];
                // Names are matched with StringUtils.arrayContains. In the copy, only the key flag
                // argument, true here, differs from the source column.
                if (StringUtils.arrayContains(keyColumns, col.getName())) {
                    marked[i] = ColumnInfo.copyOf(col, col.getOrdinal(), col.getCatalog(), col.getSchema(), col.getTable(),
                            col.getTableAlias(), col.getName(), col.getAlias(), col.getDataType(), col.getColumnSize(),
                            col.getDisplaySize(), col.getPrecision(), col.getScale(), col.isAutoIncrement(), col.isReadOnly(),
                            col.isNullable(), col.isHidden(), col.isGenerated(), true, col.getRemarks(),
                            col.getDefaultValue(), col.getTypeName());
                } else {
                    marked[i] = col;
                }
            }
            return marked;
        }
        return columns;
    }

    /**
     * Submits GetColumns, then polls getOperationStatus until FINISHED. A cancelled, failed or
     * closed operation is closed and raised as an error; there is no deadline here, unlike
     * executeRequest. Null is returned when the operation has no result set or the result has no
     * columns. Rows of an empty catalog or the system catalog are skipped.
     */
    private ColumnInfo[] fetchColumns(String catalogPattern, String schemaPattern, String tablePattern) throws Exception {
        GetColumnsRequest request = new GetColumnsRequest(session.sessionHandle);
        request.catalogName = catalogPattern;
        request.schemaName = schemaPattern;
        request.tableName = tablePattern;
        Object lock = session.getLock();
        GetColumnsResponse response;
        synchronized (lock) {
            response = session.client.getColumns(request);
        }
        checkStatus(response.getStatus(), connParams);
        OperationHandle handle = response.getOperationHandle();
        GetOperationStatusRequest statusRequest = new GetOperationStatusRequest(handle);
        GetOperationStatusResponse status;
        synchronized (lock) {
            status = session.client.getOperationStatus(new GetOperationStatusRequest(handle));
        }
        checkStatus(status.getStatus(), connParams);
        while (status.getOperationState() != OperationState.FINISHED_STATE) {
            if (status.getOperationState() != OperationState.CANCELED_STATE
                    && status.getOperationState() != OperationState.ERROR_STATE
                    && status.getOperationState() != OperationState.CLOSED_STATE) {
                synchronized (lock) {
                    status = session.client.getOperationStatus(statusRequest);
                }
                checkStatus(status.getStatus(), connParams);
                continue;
            }
            synchronized (lock) {
                session.client.closeOperation(new CloseOperationRequest(handle));
            }
            throw new DataContextException("[DatabricksDataContext]", "Error performing operation: " + status.getErrorMessage());
        }
        // A finished operation without a result set is closed before null is returned.
        if (!handle.isHasResultSet()) {
            synchronized (lock) {
                session.client.closeOperation(new CloseOperationRequest(handle));
            }
            return null;
        }
        ResultSetMetadataResponse metadata;
        synchronized (lock) {
            metadata = session.client.getResultSetMetadata(new ResultSetMetadataRequest(handle));
        }
        checkStatus(metadata.getStatus(), connParams);
        ArrayList<ColumnInfo> list = new ArrayList<>();
        HiveResultSet result = null;
        try {
            if (session.protocolVersion >= 5) {
                // Built over the live operation handle with the connection's page and queue sizes,
                // unlike fetchTables, which fetches every row before reading.
                result = new ColumnarResultSet(null, metadata.getSchema(), handle, session, connParams.pageSize,
                        connParams.resultQueueSize, null, (HiveMetadata) session.metadata);
            } else {
                result = new RowResultSet(null, metadata.getSchema(), handle, session, connParams.pageSize,
                        connParams.resultQueueSize, null, (HiveMetadata) session.metadata);
            }
            if (result.getColumns() == null) {
                return null;
            }
            TypeProvider mapper = getTypeMapper(session);
            while (result.next()) {
                String catalog = (String) result.getValue(result.findColumn("TABLE_CAT"), java.sql.Types.VARCHAR);
                String schema = (String) result.getValue(result.findColumn("TABLE_SCHEM"), java.sql.Types.VARCHAR);
                if (!StringUtils.isEmpty(catalog) && !catalog.equals("system")) {
                    String table = (String) result.getValue(result.findColumn("TABLE_NAME"), java.sql.Types.VARCHAR);
                    String column = (String) result.getValue(result.findColumn("COLUMN_NAME"), java.sql.Types.VARCHAR);
                    int dataType = (Integer) result.getValue(result.findColumn("DATA_TYPE"), java.sql.Types.INTEGER);
                    // ARRAY, JAVA_OBJECT, STRUCT, OTHER and CHAR are reported as VARCHAR
                    if (dataType == 2003 || dataType == 2000 || dataType == 2002 || dataType == 1111 || dataType == 1) {
                        dataType = 12;
                    }
                    TypeDetails typeInfo = resolveType(result, dataType, mapper);
                    boolean nullable = StringUtils.parseBoolean((String) result.getValue(result.findColumn("NULLABLE"), java.sql.Types.VARCHAR), false);
                    String remarks = (String) result.getValue(result.findColumn("REMARKS"), java.sql.Types.VARCHAR);
                    // ORDINAL_POSITION is 1-based, so position 3 gives ordinal 2. When it is
                    // missing or not an Integer, the current list size is used.
                    int ordinal = list.size();
                    Object position = result.getValue(result.findColumn("ORDINAL_POSITION"), java.sql.Types.INTEGER);
                    if (position != null && position instanceof Integer) {
                        ordinal = ((Integer) position).intValue() - 1;
                    }
                    boolean autoIncrement = StringUtils.parseBoolean(
                            (String) result.getValue(result.findColumn("IS_AUTO_INCREMENT"), java.sql.Types.VARCHAR), false);
                    list.add(new ColumnInfo(ordinal, legacyDataModel ? catalog : "CData", schema, table, table, column,
                            column, dataType, typeInfo.length, typeInfo.precision, typeInfo.scale, autoIncrement,
                            autoIncrement, false, nullable, false, false, autoIncrement, remarks, null, null));
                }
            }
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (Exception ex) {
                    log(2, "Failed to close the internal result when retrieving Columns, error: " + StringUtils.describe(ex));
                }
            }
        }
        return list.toArray(new ColumnInfo[list.size()]);
    }

    /**
     * Re-applies the schema and table LIKE patterns to GetTables results with
     * StringUtils.likeMatch, keeping order.
     */
    private List<TableEntry> filterTables(List<TableEntry> tables, String schema, String table) {
        ArrayList<TableEntry> result = new ArrayList<>();
        for (int i = 0; i < tables.size(); i++) {
            String schemaName = tables.get(i).getSchema();
            String tableName = tables.get(i).getName();
            if (StringUtils.likeMatch(schema, schemaName) && StringUtils.likeMatch(table, tableName)) {
                result.add(tables.get(i));
            }
        }
        return result;
    }

    /**
     * Re-applies the patterns to GetColumns rows in the same way as filterTables; used when
     * serverKind says the server does not apply column patterns.
     */
    private ColumnInfo[] filterColumns(ColumnInfo[] columns, String schema, String table) {
        ArrayList<ColumnInfo> result = new ArrayList<>();
        for (int i = 0; i < columns.length; i++) {
            String schemaName = columns[i].getSchema();
            String tableName = columns[i].getTable();
            if (StringUtils.likeMatch(schema, schemaName) && StringUtils.likeMatch(table, tableName)) {
                result.add(columns[i]);
            }
        }
        return result.toArray(new ColumnInfo[result.size()]);
    }

    private static TypeProvider getTypeMapper(HiveConnection session) throws Exception {
        return ((HiveMetadata) session.metadata).getTypeProvider();
    }

    /**
     * Chooses which size arguments reach the type provider for each JDBC type. Integer types,
     * BOOLEAN and DATE get none; BINARY gets COLUMN_SIZE; FLOAT and DOUBLE get fixed precisions 7
     * and 15; TIMESTAMP gets COLUMN_SIZE and DECIMAL_DIGITS as scale. DECIMAL and VARCHAR take
     * their sizes from TYPE_NAME when it has parentheses.
     */
    private static TypeDetails resolveType(HiveResultSet result, int dataType, TypeProvider mapper) throws Exception {
        String typeName = (String) result.getValue(result.findColumn("TYPE_NAME"), java.sql.Types.VARCHAR);
        Object columnSize = result.getValue(result.findColumn("COLUMN_SIZE"), java.sql.Types.INTEGER);
        Object decimalDigits = result.getValue(result.findColumn("DECIMAL_DIGITS"), java.sql.Types.INTEGER);
        TypeDetails typeInfo;
        switch (dataType) {
            case java.sql.Types.TINYINT:
            case java.sql.Types.BIGINT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
                typeInfo = mapper.resolve(dataType, null, null, null);
                break;
            case java.sql.Types.BINARY:
                typeInfo = mapper.resolve(dataType, columnSize, null, null);
                break;
            case java.sql.Types.DECIMAL:
                {
                    // Example: TYPE_NAME decimal(12,4) gives precision 12 and scale 4, passed as
                    // the strings from the split. A bare DECIMAL falls back to precision 10, scale
                    // 0.
                    String upper = typeName.toUpperCase();
                    if (upper.indexOf("(") > 0) {
                        String[] parts = StringUtils.splitList(upper.substring(upper.indexOf("(") + 1, upper.indexOf(")")), ",");
                        typeInfo = mapper.resolve(dataType, null, parts[0], parts[1]);
                        break;
                    }
                    typeInfo = mapper.resolve(dataType, null, Integer.valueOf(10), Integer.valueOf(0));
                    break;
                }
            case java.sql.Types.FLOAT:
                typeInfo = mapper.resolve(dataType, null, Integer.valueOf(7), null);
                break;
            case java.sql.Types.DOUBLE:
                typeInfo = mapper.resolve(dataType, null, Integer.valueOf(15), null);
                break;
            case java.sql.Types.VARCHAR:
                {
                    // Example: VARCHAR(255) or CHAR(10) replaces COLUMN_SIZE with the string 255
                    // or 10, while a plain STRING keeps the server's COLUMN_SIZE. Types the caller
                    // mapped to VARCHAR, such as ARRAY, land here too.
                    String upper = typeName.toUpperCase();
                    if ((upper.startsWith("VARCHAR") || upper.startsWith("CHAR")) && upper.indexOf("(") > 0) {
                        columnSize = upper.substring(upper.indexOf("(") + 1, upper.indexOf(")"));
                    }
                    typeInfo = mapper.resolve(dataType, columnSize, null, null);
                    break;
                }
            case java.sql.Types.BOOLEAN:
            case java.sql.Types.DATE:
                typeInfo = mapper.resolve(dataType, null, null, null);
                break;
            case java.sql.Types.TIMESTAMP:
                typeInfo = mapper.resolve(dataType, columnSize, null, decimalDigits);
                break;
            default:
                typeInfo = mapper.resolve(dataType, null, null, null);
                break;
        }
        return typeInfo;
    }

    /**
     * Without PrimaryKeyIdentifiers, the server is asked when serverKind allows it; otherwise an
     * empty array comes back. With the property, keys come from getColumns' key flags and are
     * numbered from 1 in column order. Example: columns a, b and c with b and c as keys give b
     * sequence 1 and c sequence 2.
     */
    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        if (StringUtils.isEmpty(primaryKeyIdentifiers)) {
            if (serverKind.supportsPrimaryKeys()) {
                return fetchPrimaryKeys(supportsNamespaces ? catalog != null ? catalog : currentCatalog : null,
                        schema != null ? schema : currentSchema, table);
            }
            return new PrimaryKeyInfo[0];
        }
        ColumnInfo[] columns = getColumns(catalog, schema, table, (String) null);
        ArrayList<PrimaryKeyInfo> list = new ArrayList<>(columns.length);
        short seq = 1;
        for (ColumnInfo column : columns) {
            if (column.isKey()) {
                short keySeq = seq;
                seq++;
                list.add(new PrimaryKeyInfo(keySeq, ConnectionStringParser.primaryKeyName(column), column.getCatalog(),
                        column.getSchema(), column.getTable(), column.getName(), null));
            }
        }
        return list.toArray(new PrimaryKeyInfo[list.size()]);
    }

    /**
     * Uses fetchColumns' submit, poll and read sequence for GetPrimaryKeys. Rows of an empty or
     * system catalog are skipped, and null is returned when there is no result set.
     */
    private PrimaryKeyInfo[] fetchPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
        GetPrimaryKeysRequest request = new GetPrimaryKeysRequest(session.sessionHandle);
        request.catalogName = catalogName;
        request.schemaName = schemaName;
        request.tableName = tableName;
        Object lock = session.getLock();
        GetPrimaryKeysResponse response;
        synchronized (lock) {
            response = session.client.getPrimaryKeys(request);
        }
        checkStatus(response.getStatus(), connParams);
        OperationHandle handle = response.getOperationHandle();
        GetOperationStatusRequest statusRequest = new GetOperationStatusRequest(handle);
        GetOperationStatusResponse status;
        synchronized (lock) {
            status = session.client.getOperationStatus(new GetOperationStatusRequest(handle));
        }
        checkStatus(status.getStatus(), connParams);
        while (status.getOperationState() != OperationState.FINISHED_STATE) {
            if (status.getOperationState() != OperationState.CANCELED_STATE
                    && status.getOperationState() != OperationState.ERROR_STATE
                    && status.getOperationState() != OperationState.CLOSED_STATE) {
                synchronized (lock) {
                    status = session.client.getOperationStatus(statusRequest);
                }
                checkStatus(status.getStatus(), connParams);
                continue;
            }
            synchronized (lock) {
                session.client.closeOperation(new CloseOperationRequest(handle));
            }
            throw new DataContextException("[DatabricksDataContext]", "Error performing operation: " + status.getErrorMessage());
        }
        if (!handle.isHasResultSet()) {
            synchronized (lock) {
                session.client.closeOperation(new CloseOperationRequest(handle));
            }
            return null;
        }
        ResultSetMetadataResponse metadata;
        synchronized (lock) {
            metadata = session.client.getResultSetMetadata(new ResultSetMetadataRequest(handle));
        }
        checkStatus(metadata.getStatus(), connParams);
        ArrayList<PrimaryKeyInfo> list = new ArrayList<>();
        HiveResultSet result = null;
        try {
            if (session.protocolVersion >= 5) {
                result = new ColumnarResultSet(null, metadata.getSchema(), handle, session, connParams.pageSize,
                        connParams.resultQueueSize, null, (HiveMetadata) session.metadata);
            } else {
                result = new RowResultSet(null, metadata.getSchema(), handle, session, connParams.pageSize,
                        connParams.resultQueueSize, null, (HiveMetadata) session.metadata);
            }
            if (result.getColumns() == null) {
                return null;
            }
            while (result.next()) {
                String catalog = (String) result.getValue(result.findColumn("TABLE_CAT"), java.sql.Types.VARCHAR);
                String schema = (String) result.getValue(result.findColumn("TABLE_SCHEM"), java.sql.Types.VARCHAR);
                if (!StringUtils.isEmpty(catalog) && !catalog.equals("system")) {
                    String table = (String) result.getValue(result.findColumn("TABLE_NAME"), java.sql.Types.VARCHAR);
                    String column = (String) result.getValue(result.findColumn("COLUMN_NAME"), java.sql.Types.VARCHAR);
                    // The key sequence defaults to the 1-based position in the list and is
                    // replaced by the row's sequence column when that value is an Integer.
                    int keySeq = list.size() + 1;
                    Object seqValue = result.getValue(result.findColumn("KEQ_SEQ"), java.sql.Types.INTEGER);
                    if (seqValue != null && seqValue instanceof Integer) {
                        keySeq = (Integer) seqValue;
                    }
                    String pkName = (String) result.getValue(result.findColumn("PK_NAME"), java.sql.Types.VARCHAR);
                    list.add(new PrimaryKeyInfo((short) keySeq, pkName, catalog, schema, table, column, null));
                }
            }
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (Exception ex) {
                    log(2, "Failed to close the internal result when retrieving Columns, error: " + StringUtils.describe(ex));
                }
            }
        }
        return list.toArray(new PrimaryKeyInfo[list.size()]);
    }

    /**
     * No row identifiers are reported; every call returns an empty array.
     */
    @Override
    public RowIdentifierInfo[] getBestRowIdentifier(String catalog, String schema, String table, int scope) throws Exception {
        return new RowIdentifierInfo[0];
    }

    /**
     * Builds one index entry per primary-key column from getPrimaryKeys, reusing its key name and
     * sequence; the other arguments are the same constants for every entry.
     */
    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        ArrayList<IndexInfo> list = new ArrayList<>();
        PrimaryKeyInfo[] keys = getPrimaryKeys(catalog, schema, table);
        for (int i = 0; i < keys.length; i++) {
            PrimaryKeyInfo key = keys[i];
            list.add(new IndexInfo(key.getCatalog(), key.getSchema(), key.getTable(), key.getPkName(), key.getColumnName(),
                    true, true, 3, "A", key.getKeySeq(), null));
        }
        return list.toArray(new IndexInfo[list.size()]);
    }

    /**
     * Foreign keys are not read from the server; this and getExportedKeys return empty arrays.
     */
    @Override
    public ImportedKeyInfo[] getImportedKeys(String catalog, String schema, String table) throws Exception {
        return new ImportedKeyInfo[0];
    }

    @Override
    public ExportedKeyInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception {
        return new ExportedKeyInfo[0];
    }

    /**
     * Parsed INSERT, UPDATE and DELETE statements get a TableStatement carrying the target table's
     * describe formatted details, which addBatch then reuses instead of describing the table for
     * each writer. Every other request gets a SimpleStatement.
     */
    @Override
    public StatementHandle createStatement(RequestSpec queryRequest) throws Exception {
        StatementRequest request = queryRequest.getQuery();
        if (request != null && request.getNode() != null) {
            StatementType type = request.getType();
            if (type != StatementType.INSERT && type != StatementType.UPDATE && type != StatementType.DELETE) {
                return new SimpleStatement(context, queryRequest);
            }
            TableName table = queryRequest.getQuery().getNode().getTable();
            // Without namespaces the catalog is null; a missing catalog or schema falls back to
            // the tracked current one.
            TableInfo info = getTableInfo(supportsNamespaces ? table.getCatalog() != null ? table.getCatalog() : currentCatalog : null,
                    table.getSchema() != null ? table.getSchema() : currentSchema, table.getName());
            return new TableStatement(context, queryRequest, info);
        }
        return new SimpleStatement(context, queryRequest);
    }

    /**
     * Dispatch order: unparsed SQL runs as is. UNKNOWN types become CREATE or CREATEVIEW, run USE
     * CATALOG, or go to executeDefault. A ParseFailed hint runs the raw SQL. CREATE, CREATEVIEW,
     * ALTERTABLE, MERGE and DROP have their own paths, INSERT ... SELECT is rewritten and
     * generated, and plain INSERT, UPDATE and DELETE return the update count of executeDefault's
     * result.
     */
    @Override
    public ResultIterator executeStatement(StatementHandle statement, Parameters parameters, int maxRows) throws Exception {
        StatementRequest request = statement.getRequest().getQuery();
        SqlStatement node = request.getNode();
        StatementType type = request.getType();
        if (node == null) {
            ResultIterator result = executeDefault(statement, parameters, maxRows);
            // USE [SCHEMA] name (USE CATALOG has a node): the schema the server took becomes the
            // current one, which table names without a schema resolve in.
            SqlTokenizer words = new SqlTokenizer(request.getSql());
            // Example: USE sales and USE SCHEMA sales both set currentSchema to sales, while USE
            // sales x, with a token after the name, leaves it unchanged. The statement has already
            // run on the server before this check.
            if (words.next().is("USE")) {
                Token name = words.next();
                if (name.is("SCHEMA") || name.is("DATABASE") || name.is("NAMESPACE")) {
                    name = words.next();
                }
                if (name != Token.END && words.next() == Token.END) {
                    currentSchema = name.text;
                }
            }
            return result;
        }
        ExpressionList flags = node.getHints();
        if (type == StatementType.UNKNOWN) {
            if (node instanceof CreateTableStatement) {
                type = StatementType.CREATE;
            } else {
                if (!(node instanceof CreateViewStatement)) {
                    if (node instanceof UseCatalogStatement) {
                        // force sends USE CATALOG even for the current catalog, and the kept
                        // result is returned to the caller.
                        return useCatalog(((UseCatalogStatement) node).getCatalog(), true, true);
                    }
                    return executeDefault(statement, parameters, maxRows);
                }
                type = StatementType.CREATEVIEW;
            }
        }
        // Statements the parser flagged as failed skip every rewrite and run verbatim.
        if (flags != null && flags.contains("ParseFailed")) {
            return executeQuery(session, connParams, request.getSql());
        }
        if (type == StatementType.CREATE) {
            // The rewrite works on a clone, so the caller's request keeps its own node.
            TableRewriter tableRewriter = getRewriter();
            tableRewriter.setServerKind(serverKind);
            StatementRequest copy = (StatementRequest) request.clone();
            tableRewriter.rewrite(copy);
            CreateTableStatement createNode = (CreateTableStatement) copy.getNode();
            boolean unityCatalog = isUnityCatalog(createNode.getTable().getCatalog());
            // Primary-key constraints are written out only when the server supports them and the
            // target catalog counts as Unity Catalog.
            String sql = createNode.toSql(serverKind.supportsPrimaryKeys() && unityCatalog);
            // StoreTableInCloud applies only outside Unity Catalog. A LOCATION in the user's SQL
            // is rejected, because this branch chooses the location itself.
            if (storeTableInCloud && !unityCatalog) {
                if (!StringUtils.isEmpty(createNode.getLocation())) {
                    throw new Exception("When setting StoreTableInCloud to 'True', LOCATION cannot be specified in the sql text.");
                }
                ensureCloudMounted();
                String location;
                // Pick a location under the mount point that does not exist yet
                do {
                    // Example: target orders gives mountPoint/orders_ followed by the first 8
                    // characters of a random id. A new id is drawn while that path already exists.
                    location = mountPoint + "/" + request.getTarget().getName() + "_" + StringUtils.randomId().substring(0, 8);
                } while (DatabricksJobUploader.pathExists(connParams, context, location));
                sql = new StringBuilder(sql).append(" LOCATION '").append(location).append("'").toString();
            }
            return executeQuery(session, connParams, sql);
        }
        if (type == StatementType.CREATEVIEW) {
            // The view statement's own SQL text is sent unchanged, with no rewrite.
            String sql = ((CreateViewStatement) request.getNode()).getSql();
            return executeQuery(session, connParams, sql);
        }
        if (type != StatementType.INSERT && type != StatementType.UPDATE && type != StatementType.DELETE) {
            if (type == StatementType.ALTERTABLE) {
                SqlBuilder builder = newStatementBuilder();
                StatementRequest copy = (StatementRequest) request.clone();
                getRewriter().rewrite(copy);
                String sql = builder.generate(copy.getNode());
                return executeQuery(session, connParams, sql);
            }
            if (type == StatementType.MERGE) {
                // Parameters are bound by re-parsing the SQL text before the MERGE is generated.
                String sql = newStatementBuilder().generate(bindQuery(request, parameters).getNode());
                return executeQuery(session, connParams, sql);
            }
            // DeleteDataOnDrop defaults to true. A failed table lookup is only logged and leaves
            // info null, which isCloudTable treats as not a cloud table, so the plain DROP runs.
            if (type == StatementType.DROP && StringUtils.parseBoolean(context.getProperty("DeleteDataOnDrop"), true)) {
                TableName table = request.getNode().getTable();
                TableInfo info = null;
                try {
                    info = getTableInfo(supportsNamespaces ? table.getCatalog() != null ? table.getCatalog() : currentCatalog : null,
                            table.getSchema() != null ? table.getSchema() : currentSchema, table.getName());
                } catch (Exception ex) {
                    log(3, "Failed to read table format info, error: " + StringUtils.describe(ex));
                }
                // Delta tables stored under the mount root are dropped by an uploaded job that
                // also removes their files; all other tables take the default path.
                if (isCloudTable(info)) {
                    return dropTableData(info);
                }
            }
            return executeDefault(statement, parameters, maxRows);
        }
        if (type == StatementType.INSERT && request.getInsert().getSelectSource() != null) {
            SqlBuilder builder = newStatementBuilder();
            // Parameters are bound before the rewrite, because bindQuery re-parses the SQL text
            // and would discard a rewritten node.
            StatementRequest copy = (StatementRequest) bindQuery(request, parameters).clone();
            getRewriter().rewrite(copy);
            String sql = builder.generate(copy.getNode());
            return executeQuery(session, connParams, sql);
        }
        // executeDefault runs INSERT, UPDATE and DELETE through runQuery, and its result is cast
        // to HiveResultSet for UpdateCountResult to wrap.
        HiveResultSet result = (HiveResultSet) executeDefault(statement, parameters, maxRows);
        return new UpdateCountResult(result);
    }

    /**
     * SELECT goes through executeParsed, raw when passthrough is set on the connection or the
     * statement. INSERT first reads SHOW CREATE TABLE: a generated BIGINT column leads to an
     * explicit-column statement, otherwise buildInsertSql writes a VALUES list. Other parsed
     * statements are generated after binding, and unparsed SQL gets parameters bound into its text
     * and runs through executeQuery.
     */
    private ResultIterator executeDefault(StatementHandle statement, Parameters parameters, int maxRows) throws Exception {
        StatementRequest request = statement.getRequest().getQuery();
        if (request.getNode() != null) {
            if (request.getSelect() != null) {
                SqlBuilder builder = newStatementBuilder();
                builder.setOptions(SqlBuilder.Options.defaults());
                boolean raw = connParams.queryPassthrough || statement.isPassthrough();
                return executeParsed(session, connParams, request, parameters, builder, raw);
            }
            if (request.getInsert() != null) {
                boolean useValues = true;
                // Each INSERT on this path costs one extra SHOW CREATE TABLE query.
                String createSql = getCreateTableSql(request.getInsert().getTable());
                SqlTokenizer tokenizer = new SqlTokenizer(createSql);
                Token token;
                // Generated BIGINT columns cannot be filled from a VALUES list
                while ((token = tokenizer.next()) != Token.END) {
                    if (!token.is("BIGINT")) {
                        continue;
                    }
                    Token next = tokenizer.next();
                    if (next.is("GENERATED")) {
                        useValues = false;
                        break;
                    }
                    // Example: id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY matches here, and
                    // BIGINT GENERATED matches above. Each next call consumes a token, so a
                    // partial match such as BIGINT NOT NULL, consumes the comma as well before
                    // scanning resumes.
                    if (next.is("NOT") && tokenizer.next().is("NULL") && tokenizer.next().is("GENERATED")) {
                        useValues = false;
                        break;
                    }
                }
                String sql;
                if (useValues) {
                    sql = buildInsertSql(request, parameters);
                } else {
                    // This builder names the columns explicitly and re-parses with bound values
                    // only when parameters are given.
                    SqlBuilder builder = new SqlBuilder(session, new DatabricksDialect());
                    builder.setLegacyDataModel(legacyDataModel);
                    builder.setExplicitColumns(true);
                    builder.setOptions(SqlBuilder.Options.defaults());
                    if (parameters != null && parameters.size() > 0) {
                        request = bindQuery(request, parameters);
                    }
                    builder.setStatement(request.getNode());
                    sql = builder.getSql();
                }
                return runQuery(session, connParams, sql, true);
            }
            SqlBuilder builder = newStatementBuilder();
            builder.setOptions(SqlBuilder.Options.defaults());
            if (parameters != null && parameters.size() > 0) {
                request = bindQuery(request, parameters);
            }
            builder.setStatement(request.getNode());
            return runQuery(session, connParams, builder.getSql(), true);
        }
        String sql = ConnectionStringParser.bindParameters(request.getSql(), parameters);
        return executeQuery(session, connParams, sql);
    }

    /**
     * Returns the request unchanged when there are no parameters. Otherwise it binds them into the
     * request's SQL text and parses that again, so any earlier change to the request's node is
     * replaced by the fresh parse.
     */
    private StatementRequest bindQuery(StatementRequest request, Parameters parameters) throws Exception {
        if (parameters != null && !parameters.isEmpty()) {
            request = StatementRequest.parse(ConnectionStringParser.bindParameters(request.getSql(), parameters));
        }
        return request;
    }

    /**
     * Runs through executeRequest with the connection's page size as the fetch size and no fetch
     * listener.
     */
    private ResultIterator executeParsed(HiveConnection session, ConnectionProperties props, StatementRequest request,
            Parameters parameters, SqlBuilder builder, boolean raw) throws Exception {
        // Raw queries skip the rewrite; queryPassthrough on the connection or isPassthrough on the
        // statement makes a query raw.
        if (!raw) {
            request = rewriteAggregates(request, builder);
        }
        return executeRequest(session, bindQuery(request, parameters), props.pageSize, null);
    }

    /**
     * Submits with runAsync set, then polls getOperationStatus until FINISHED; a cancelled, failed
     * or closed state, or a passed deadline, closes the operation and raises an error. The session
     * monitor is held throughout, so two statements' calls never interleave. A statement with no
     * result set gets an empty, column-less result; otherwise a SparkQueryResult, or with cloud
     * fetch a CloudFetchResult, streams the rows.
     */
    protected ResultIterator executeRequest(HiveConnection session, StatementRequest request, int fetchSize,
            FetchListener listener) throws Exception {
        OperationHandle handle = null;
        synchronized (session) {
            Object lock = session.getLock();
            try {
                log(2, "Executing Query: " + request.getSql());
                long deadline = 0L;
                long currentTimeMillis = System.currentTimeMillis();
                // asyncQueryTimeout is added to a millisecond clock, so it counts milliseconds.
                // A value of 0 or less leaves deadline at 0, which means no limit.
                if (connParams.asyncQueryTimeout > 0) {
                    // Example: asyncQueryTimeout 30000 ends polling once 30 seconds have passed
                    // since submission.
                    deadline = currentTimeMillis + connParams.asyncQueryTimeout;
                }
                ExecuteStatementRequest statementRequest = new ExecuteStatementRequest(session.sessionHandle, request.getSql());
                boolean compression = this.serverKind.supportsCompression();
                // Cloud fetch asks for Arrow results the server makes downloadable, compressed
                // only when serverKind supports compression. The same compression flag goes to
                // CloudFetchResult so it reads them back the same way.
                if (useCloudFetch) {
                    statementRequest.setArrowResults(true);
                    statementRequest.setDownloadResults(true);
                    if (compression) {
                        statementRequest.setCompressedResults(true);
                    }
                }
                statementRequest.setRunAsync(true);
                ExecuteStatementResponse response;
                synchronized (lock) {
                    response = session.client.executeStatement(statementRequest);
                }
                checkStatus(response.getStatus(), connParams);
                handle = response.getOperationHandle();
                GetOperationStatusRequest statusRequest = new GetOperationStatusRequest(handle);
                GetOperationStatusResponse status;
                synchronized (lock) {
                    status = session.client.getOperationStatus(new GetOperationStatusRequest(handle));
                }
                checkStatus(status.getStatus(), connParams);
                while (status.getOperationState() != OperationState.FINISHED_STATE) {
                    if (status.getOperationState() != OperationState.CANCELED_STATE
                            && status.getOperationState() != OperationState.ERROR_STATE
                            && status.getOperationState() != OperationState.CLOSED_STATE) {
                        if (deadline > 0L && System.currentTimeMillis() > deadline) {
                            synchronized (lock) {
                                session.client.closeOperation(new CloseOperationRequest(handle));
                            }
                            // Cleared after the close, so the catch block below does not close the
                            // operation a second time.
                            handle = null;
                            throw new DataContextException("[DatabricksDataContext]", "Performing operation timeout");
                        }
                        synchronized (lock) {
                            status = session.client.getOperationStatus(statusRequest);
                        }
                        checkStatus(status.getStatus(), connParams);
                        continue;
                    }
                    synchronized (lock) {
                        session.client.closeOperation(new CloseOperationRequest(handle));
                    }
                    handle = null;
                    throw new DataContextException("[DatabricksDataContext]",
                            "Error performing operation: " + status.getErrorMessage());
                }
                if (!handle.isHasResultSet()) {
                    synchronized (lock) {
                        session.client.closeOperation(new CloseOperationRequest(handle));
                    }
                    log(2, "Executed Query (Empty ResultSet):" + request.getSql());
                    // getColumnsForTable gets a null node here and returns no columns, so the
                    // empty result has no columns either.
                    return new ResultSetBuilder(session.metadata, null)
                            .applyFilter(getColumnsForTable(session.metadata, null), new Vector<Vector>()).getResultSet();
                }
                ResultSetMetadataResponse metadata;
                synchronized (lock) {
                    metadata = session.client.getResultSetMetadata(new ResultSetMetadataRequest(handle));
                }
                checkStatus(metadata.getStatus(), connParams);
                log(2, "Executed Query: " + request.getSql());
                if (!useCloudFetch) {
                    return new SparkQueryResult(request, metadata.getSchema(), handle, session, fetchSize,
                            connParams.resultQueueSize, listener, (HiveMetadata) session.metadata);
                }
                return new CloudFetchResult(request, metadata.getSchema(), handle, session, fetchSize, connParams.resultQueueSize,
                        listener, (HiveMetadata) session.metadata, compression);
            } catch (Exception ex) {
                // A handle that is still set belongs to an opened operation not yet handed to a
                // result, so it is closed before the error is raised.
                if (handle != null) {
                    synchronized (lock) {
                        session.client.closeOperation(new CloseOperationRequest(handle));
                    }
                }
                if (ex instanceof TransportException) {
                    // Reopen the session after a transport failure
                    try {
                        // Errors from closing the old session are ignored. openSession then opens
                        // a new session, which resets currentCatalog and currentSchema to the
                        // initial ones. The original error is still raised, so callers must retry
                        // the statement themselves.
                        closeSession(session, connParams);
                    } catch (Exception ex2) {}
                    session.transport.close();
                    openSession(session, connParams);
                }
                throw new DataContextException("[DatabricksDataContext]", StringUtils.describe(ex), ex);
            }
        }
    }

    /**
     * With no node, or a connection that isn't a HiveMetadata, this returns an empty column
     * array.
     */
    private ColumnInfo[] getColumnsForTable(QuerySession connection, SqlStatement node) throws Exception {
        // Columns of every column set are gathered in the hashtable's key enumeration order, which
        // Hashtable does not specify, so the order across sets can vary.
        ColumnInfo[] columns = new ColumnInfo[0];
        HiveMetadata sparkConnection = null;
        if (connection instanceof HiveMetadata) {
            sparkConnection = (HiveMetadata) connection;
        }
        if (sparkConnection != null && node != null) {
            Hashtable columnSets = sparkConnection.getColumnSets(node);
            Enumeration keys = columnSets.keys();
            ArrayList list = new ArrayList<>();
            while (keys.hasMoreElements()) {
                ColumnSet columnSet = (ColumnSet) columnSets.get((String) keys.nextElement());
                for (int i = 0; i < columnSet.count(); i++) {
                    list.add(columnSet.get(i));
                }
            }
            ColumnInfo[] result = new ColumnInfo[list.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (ColumnInfo) list.get(i);
            }
            return result;
        }
        return columns;
    }

    /**
     * Writes the INSERT head and the VALUES or SELECT T.* FROM prefix via appendSourceQuery, binds
     * parameters into the request, matches them to the table's columns and formats one row. With
     * insert-select syntax it appends ( SELECT STACK (1, v1, v2)) AS T after the head; without it,
     * it appends (v1, v2) after VALUES.
     */
    private String buildInsertSql(StatementRequest request, Parameters parameters) throws Exception {
        StringBuilder builder = new StringBuilder();
        appendSourceQuery(request, connParams, builder, newStatementBuilder());
        TableName table = request.getNode().getTable();
        ColumnInfo[] columns = ConnectionStringParser.fetchColumnInfo(context, table.getCatalog(), table.getSchema(), table.getName());
        if (parameters != null) {
            ConnectionStringParser.applyParameters(request, parameters, null);
        }
        String values = newStatementBuilder().formatValues(matchColumns(parameters, columns, request.getInsert()));
        if (connParams.useInsertSelectSyntax) {
            builder.append("( SELECT STACK (").append("1").append(", ").append(values.toString()).append(")) AS T");
        } else {
            builder.append("(").append(values).append(")");
        }
        return builder.toString();
    }

    /**
     * Without the legacy model, the fixed catalog name is dropped so the name resolves in the
     * session catalog. The last row's column 0 is kept. No rows, or a failed query, raises an
     * error naming the table.
     */
    private String getCreateTableSql(TableName table) throws Exception {
        String sql = null;
        String catalog = table.getCatalog();
        if (!legacyDataModel && catalog != null && catalog.equals("CData")) {
            catalog = null;
        }
        TableInfo info = new TableInfo();
        info.catalog = catalog;
        info.schema = table.getSchema();
        info.name = table.getName();
        String query = "SHOW CREATE TABLE " + info.getQualifiedName();
        ResultIterator result = null;
        try {
            result = executeQuery(session, connParams, query);
            while (result.next()) {
                sql = (String) result.getValue(0, java.sql.Types.VARCHAR);
            }
        } catch (Exception ex) {
            throw new DataContextException("[DatabricksDataContext]",
                    "Failed to query table creation SQL, error: " + StringUtils.describe(ex), ex);
        } finally {
            if (result != null) {
                result.close();
            }
        }
        if (sql == null) {
            throw new DataContextException("[DatabricksDataContext]",
                    "Failed to query table creation SQL, table: " + info.getQualifiedName());
        }
        return sql;
    }

    /**
     * With namespaces, every catalog except hive_metastore counts as Unity Catalog, and an empty
     * name uses currentCatalog. Without namespaces the answer is always false.
     */
    private boolean isUnityCatalog(String catalog) {
        if (!supportsNamespaces) {
            return false;
        }
        if (StringUtils.isEmpty(catalog)) {
            catalog = currentCatalog;
        }
        if (StringUtils.equalsIgnoreCase(catalog, "hive_metastore")) {
            return false;
        }
        return true;
    }

    /**
     * Sets inline literals on the given builder, gives it the target table with an empty column
     * list, appends its SQL and then VALUES or SELECT T.* FROM according to useInsertSelectSyntax.
     * buildInsertSql and nextInsertChunk append the row data after this.
     */
    private static void appendSourceQuery(StatementRequest request, ConnectionProperties props, StringBuilder sb,
            SqlBuilder builder) throws Exception {
        SqlOptions options = SqlBuilder.Options.defaults();
        options.setInlineLiterals(true);
        builder.setOptions(options);
        SqlStatement node = request.getNode();
        builder.setColumnList(new ColumnList(null));
        builder.setTable(node.getTable());
        sb.append(builder.getSql());
        if (props.useInsertSelectSyntax) {
            sb.append("SELECT T.* FROM ");
        } else {
            sb.append("VALUES ");
        }
    }

    /**
     * Only Delta tables count. Example: dbfs:/mnt/CloudStorage/AWSS3/b/t and /mnt/CloudStorage/x
     * are cloud tables, while dbfs:/user/t is not. A location with the dbfs: prefix must continue
     * with the mount root.
     */
    private boolean isCloudTable(TableInfo info) {
        if (info != null && info.isDelta) {
            if (StringUtils.startsWith(info.location, "dbfs:", true)) {
                return StringUtils.startsWith(info.location, "dbfs:/mnt/CloudStorage", true);
            }
            return StringUtils.startsWith(info.location, "/mnt/CloudStorage", true);
        }
        return false;
    }

    /**
     * Writes a Python script that drops the table, then removes its _delta_log directory and the
     * table directory, uploads the script and runs it as a job. The local script is deleted after
     * the upload attempt and the remote one after the run, whether or not each step succeeded.
     */
    private ResultIterator dropTableData(TableInfo info) throws Exception {
        DatabricksJobUploader uploader = new DatabricksJobUploader(context, connParams);
        String fileName = "DropTableScripts_" + info.name + "_" + StringUtils.randomId();
        uploader.open(fileName + ".py");
        uploader.write(DatabricksJobUploader.wrapSql("DROP TABLE IF EXISTS " + info.getQualifiedName() + ";"));
        uploader.write("dbutils.fs.rm('" + info.location + "/_delta_log',recurse=True);\n");
        uploader.write("dbutils.fs.rm('" + info.location + "',recurse=True);\n");
        uploader.closeFile();
        try {
            uploader.uploadFile(false);
        } finally {
            uploader.deleteLocalFile();
        }
        try {
            uploader.runJob(null);
        } finally {
            uploader.deleteRemoteFile();
        }
        return new EmptyResult();
    }

    @Override
    public void connect() throws Exception {
        super.connect();
    }

    /**
     * Every field openSession reads (serverKind, legacyDataModel, retryWaitTime) is set before
     * super.connectWithConfig. StoreTableInCloud requires a cloud storage type. The transport is
     * forced to HTTP with SSL on port 443.
     */
    @Override
    public void connectWithConfig() throws Exception {

        if (StringUtils.equalsIgnoreCase(context.getProperty("StoreTableInCloud"), "true")) {
            if (cloudStorageType == 0) {
                throw new ConfigurationException("[DatabricksDataContext]", "When setting StoreTableInCloud to 'True', the property CloudStorageType cannot be 'DBFS'.");
            }
            storeTableInCloud = true;
        } else {
            storeTableInCloud = false;
        }

        cloudMounted = false;

        // Set transport
        context.setProperty("TransportMode", "HTTP");
        context.setProperty("UseSSL", "True");
        context.setProperty("Port", "443");

        String server = context.getProperty("Server");
        server = normalizeServerHost(server);
        if (StringUtils.isEmpty(server)) {
            throw new ConfigurationException("[DatabricksDataContext]", "The connection property Server cannot be empty");
        }
        context.setProperty("server", server);

        // Get pat token
        String pat = null;
        // Every scheme except Basic logs in as the user token, with the personal access token as
        // the password.
        String username = "token";

        String httpPath = context.getProperty("HTTPPath");
        if (StringUtils.isEmpty(httpPath)) {
            throw new ConfigurationException("[DatabricksDataContext]", "The connection property HTTPPath cannot be empty");
        }

        String authScheme = context.getProperty("AuthScheme");
        // Service principal sign-in creates a personal access token valid for
        // PersonalAccessTokenExpiresIn seconds, 3600 by default, which disconnect deletes.
        if (StringUtils.equalsIgnoreCase("AzureServicePrincipal", authScheme)) {
            String tenantId = context.getProperty("AzureTenantId");
            String clientId = context.getProperty("AzureClientId");
            String clientSecret = context.getProperty("AzureClientSecret");
            String subscriptionId = context.getProperty("AzureSubscriptionId");
            String resourceGroup = context.getProperty("AzureResourceGroup");
            String workspace = context.getProperty("AzureWorkspace");

            int expiresInSeconds = StringUtils.parseInt(context.getProperty("PersonalAccessTokenExpiresIn"), 3600);

            azureTokenProvider = new AzureServicePrincipalTokenProvider(server, tenantId, clientId, clientSecret,
                    subscriptionId, resourceGroup, workspace, expiresInSeconds);
            azureTokenProvider.setContext(context);
            pat = azureTokenProvider.createDatabricksToken();

        } else if (StringUtils.equalsIgnoreCase("AzureAD", authScheme)) {
            // AzureAD continues when InitiateOAuth is anything but OFF or an access token is
            // given. With OFF and no token, the method returns here: the user, password, server
            // kind and the settings below are not applied, and super.connectWithConfig is not
            // called.
            String initiateOAuth = context.getProperty("InitiateOAuth");
            if (!StringUtils.equalsIgnoreCase("OFF", initiateOAuth)
                    || !StringUtils.isEmpty(context.getProperty("oauthaccesstoken"))) {

                String accessToken = context.getProperty("oauthaccesstoken");
                int expiresInSeconds = StringUtils.parseInt(context.getProperty("PersonalAccessTokenExpiresIn"), 3600);

                oauthTokenProvider = new OAuthTokenProvider(context, server, accessToken, expiresInSeconds);
                pat = oauthTokenProvider.createDatabricksToken();
            } else {
                return;
            }

        } else if (StringUtils.equalsIgnoreCase("Basic", authScheme)) {
            // Basic takes the user property as the name, falling back to token, and still requires
            // the token property as the password.
            username = context.getProperty("user");
            if (StringUtils.isEmpty(username)) {
                username = "token";
            }
            pat = context.getProperty("token");
            if (StringUtils.isEmpty(pat)) {
                throw new ConfigurationException("[DatabricksDataContext]", "The connection property token cannot be empty");
            }

        } else {
            pat = context.getProperty("token");
            if (StringUtils.isEmpty(pat)) {
                throw new ConfigurationException("[DatabricksDataContext]", "The connection property token cannot be empty");
            }
        }

        context.setProperty("username", username);
        context.setProperty("user", username);

        context.setProperty("password", pat);

        // Set server type and UserAgent
        String path = StringUtils.toLowerCase(httpPath);
        // HTTP paths containing endpoints or warehouses select server kind 1 with a fixed
        // User-Agent. Any other path selects kind 0, where ApplicationName, when set, is trimmed,
        // validated and sent as the User-Agent.
        if (path.contains("endpoints") || path.contains("warehouses")) {
            context.setProperty("UserAgent", "AcmeSparkJDBCDriver/2.06.22");
            serverKind = new ServerKind(1);
        } else {
            serverKind = new ServerKind(0);
            String appName = context.getProperty("ApplicationName");

            if (appName != null) {
                appName = appName.trim();
                validateUserAgent(appName);
                context.setProperty("UserAgent", appName);
            }
        }

        useCloudFetch = (StringUtils.equalsIgnoreCase(context.getProperty("UseCloudFetch"), "true"));
        legacyDataModel = StringUtils.equalsIgnoreCase(context.getProperty("UseLegacyDataModel"), "true");

        if (!legacyDataModel) {
            context.setProperty("Catalog", "CData");
        }
        queryAllMetadata = StringUtils.equalsIgnoreCase(context.getProperty("QueryAllMetadata"), "true");

        retryWaitTime = StringUtils.parseInt(context.getProperty("ConnectRetryWaitTime"), -1);

        primaryKeyIdentifiers = context.getProperty("PrimaryKeyIdentifiers");

        // Setup connection
        super.connectWithConfig();

        // Cloud fetch is turned off whenever serverKind, as it stands once super.connectWithConfig
        // returns, reports no support.
        if (!serverKind.supportsCloudFetch()) {
            useCloudFetch = false;
        }
    }

    /**
     * Creates the transport if the session has none, opens it, builds a binary Thrift client and
     * opens a session asking for the DBMS name and version. It resets currentSchema to the
     * database property or default, and currentCatalog and initialCatalog to what the server
     * reports. A 503 InvalidSessionException from any step becomes a ServerBusyException with a
     * retry delay, or a message to start the server.
     */
    @Override
    protected void openSession(HiveConnection session, ConnectionProperties connParams) throws DataContextException {

        if (!session.hasTransport()) {
            try {
                session.transport = createTransport(connParams);
            } catch (Exception ex) {
                throw new DataContextException("[DatabricksDataContext]", ex.getMessage(), ex);
            }
        }

        if (session.transport == null) {
            throw new DataContextException("[DatabricksDataContext]", "The transport could not be created.");
        }

        try {
            if (!session.transport.isOpen()) {
                session.transport.open();
            }

            // The binary protocol is created with strict read and strict write both on.
            session.client = new CliService.Client(new TBinaryProtocol(session.transport, true, true));

            session.protocolVersion = connParams.protocolVersion;

            OpenSessionRequest openSessionReq = new OpenSessionRequest(getProtocolVersion(session.protocolVersion));
            openSessionReq.setClientProtocolValue(ProtocolVersion.SPARK_CLI_SERVICE_PROTOCOL_V6.getValue());

            List dbmsInfoKeys = new ArrayList();
            dbmsInfoKeys.add(InfoType.CLI_DBMS_NAME);
            dbmsInfoKeys.add(InfoType.CLI_DBMS_VER);

            openSessionReq.infoKeys = dbmsInfoKeys;

            String catalog = context.getProperty("catalog");
            String schema = context.getProperty("database");
            if (StringUtils.isEmpty(schema)) {
                schema = "default";
            }

            SessionConfig session_config = new SessionConfig();
            // Only the legacy model sends a catalog; otherwise the server picks the initial one.
            if (legacyDataModel && !StringUtils.isEmpty(catalog)) {
                session_config.catalogName = catalog;
            }
            session_config.schemaName = schema;
            // Set before the request is sent, so the tracked schema changes even when opening
            // fails.
            currentSchema = schema;
            openSessionReq.initialNamespace = session_config;


            // Asks for multiple-catalog support; the response's canUseMultipleCatalogs says
            // whether the server grants it.
            openSessionReq.setMultipleCatalogs(true);
            OpenSessionResponse openResp = null;
            synchronized (session.getLock()) {
                openResp = session.client.openSession(openSessionReq);
            }

            // Servers without multiple catalogs force the non-legacy model for this connection.
            supportsNamespaces = openResp.canUseMultipleCatalogs;
            if (!supportsNamespaces) {
                legacyDataModel = false;
            }

            SessionConfig config = openResp.initialNamespace;
            // hive_metastore is assumed when the response carries no initial namespace.
            String InitCatalog = "hive_metastore";
            if (config != null) {
                InitCatalog = config.catalogName;
                log(3, "Initial namespace: CatalogName: " + config.catalogName + ", SchemaName: " + config.schemaName);
            } else {
                log(3, "The initial namespace in response is null");
            }

            currentCatalog = InitCatalog;
            catalogList = new ArrayList<>();
            catalogList.add(new CatalogEntry(InitCatalog, null));
            initialCatalog = InitCatalog;


            // Set server version
            String dbms_name = null;
            String dbms_ver = null;

            List infoValues = openResp.infoValues;
            // Values are read in the order requested, name then version; both must be non-null for
            // either to be used.
            if (infoValues != null && infoValues.get(0) != null && infoValues.get(1) != null) {
                dbms_name = ((StringValue) infoValues.get(0)).getValue();
                dbms_ver = ((StringValue) infoValues.get(1)).getValue();

                log(2,
                        StringUtils.format("CLI_DBMS_NAME: {0}, CLI_DBMS_VER: {1}",
                                new String[] { dbms_name, dbms_ver }));
            }

            // A missing version falls back to a fixed default, so setVersion always gets a value.
            if (StringUtils.isEmpty(dbms_ver)) {
                dbms_ver = "3.0.1";
            }
            serverKind.setVersion(dbms_ver);

            // The status is checked only after the version was read, so even a failed response
            // leaves serverKind with a version.
            checkStatus(openResp.getStatus(), this.connParams);

            session.sessionHandle = openResp.getSessionHandle();
            log(2, "Opened Session.");


            // Kind 1 sessions are probed by detectServerVersion, whose not-ready outcome is a 503
            // InvalidSessionException handled in the catch below.
            if (serverKind.kind == 1) {
                detectServerVersion(session, connParams);
            }

        } catch (Exception ex) {
            Exception cause = (Exception) StringUtils.findCause(ex, InvalidSessionException.class);
            if (cause != null) {
                // Check if error is due to server resource not available
                InvalidSessionException sessionEx = (InvalidSessionException) cause;
                // Example: ConnectRetryWaitTime 30 gives retryAfter 30000 ms. With the default of
                // -1, a plain error asking to start the cluster or warehouse is raised instead.
                if ("503".equals(sessionEx.getStatusCode())) {
                    if (retryWaitTime > 0) {
                        ServerBusyException busyEx = new ServerBusyException(sessionEx.getStatusCode(), sessionEx.getMessage());
                        busyEx.setRetryAfter(retryWaitTime * 1000);
                        throw busyEx;
                    } else {
                        String serverType = (serverKind.kind == 1) ? "SQL Warehouse" : "Cluster";
                        throw new DataContextException("[DatabricksDataContext]",
                                "Server Error: Please ensure your Databricks " + serverType + " is running");
                    }
                }
            }

            throw new DataContextException("[DatabricksDataContext]", ex.getMessage(), ex);
        }
    }

    /**
     * Submits select version() without runAsync, reads the operation status once and always closes
     * the operation; the version value itself is not read. A non-success status closes the
     * transport and fails. A PENDING state closes the transport and throws a 503
     * InvalidSessionException, which openSession's catch converts.
     */
    private void detectServerVersion(HiveConnection session, ConnectionProperties connParams) throws Exception {

        String query = "select version()";

        log(3, "To test the session of SQL Warehouse, execute the query: " + query);

        GetOperationStatusResponse opStatus = null;
        Object lock = session.getLock();

        ExecuteStatementRequest request = new ExecuteStatementRequest(session.sessionHandle, query);
        ExecuteStatementResponse response = null;

        synchronized (lock) {
            response = session.client.executeStatement(request);
        }
        checkStatus(response.getStatus(), connParams);
        OperationHandle operationHandle = response.getOperationHandle();

        GetOperationStatusRequest opStatusRequest = new GetOperationStatusRequest(operationHandle);
        try {
            synchronized (lock) {
                opStatus = session.client.getOperationStatus(opStatusRequest);
            }
        } finally {
            synchronized (lock) {
                session.client.closeOperation(new CloseOperationRequest(operationHandle));
            }
        }

        if (opStatus.getStatus().getStatusCode() != StatusCode.SUCCESS_STATUS) {
            session.transport.close();
            throw new DataContextException("[DatabricksDataContext]", "Failed to open session of SQL Warehouse, error: " + opStatus.errorDetails);
        } else if (opStatus.getOperationState() == OperationState.PENDING_STATE) {
            session.transport.close();
            throw new InvalidSessionException("503", "The Databricks SQL Warehouse is starting");
        }
    }

    /**
     * A ServerBusyException always counts as handled; any other error is passed to the parent
     * class.
     */
    @Override
    public boolean handleConnectionError(Exception ex) {
        if (ex instanceof ServerBusyException) {
            return true;
        }
        return super.handleConnectionError(ex);
    }

    /**
     * Maps the numeric protocol version to the Thrift enum; a generated Thrift enum's findByValue
     * returns null for a value it does not know.
     */
    private static ProtocolVersion getProtocolVersion(int version) {
        return ProtocolVersion.findByValue(version);
    }

    @Override
    public void disconnect() throws Exception {
        // Only a token created by this context is deleted, after super.disconnect has closed the
        // session that the token signs. Failures are logged.
        try {
            super.disconnect();
        } finally {
        if (azureTokenProvider != null) {
            try {
                azureTokenProvider.deleteToken();
            } catch (Exception ex) {
                log(3,
                        "Failed to delete the Databricks personal access token, error: " + StringUtils.describe(ex));
            }
        } else if (oauthTokenProvider != null) {
            try {
                oauthTokenProvider.deleteToken();
            } catch (Exception ex) {
                log(3,
                        "Failed to delete the Databricks personal access token, error: " + StringUtils.describe(ex));
            }
        }
        }
    }

    @Override
    public void addBatch(StatementHandle stmt, StatementRequest request) throws Exception {
        addBatch(stmt, request, null);
    }

    /**
     * The request is rewritten in place and compared with the last writer's request. An equal
     * request adds a row to that writer; any other starts a new writer, even when an earlier
     * writer holds the same request. A new writer takes table details from the TableStatement when
     * available, otherwise from describe formatted.
     */
    @Override
    public void addBatch (StatementHandle stmt, StatementRequest request, Parameters parameters) throws Exception {
        if (batchOperations == null) {
            batchOperations = new ArrayList<>();
        }

        BatchWriter writer = null;
        if (batchOperations.size() > 0){
            writer = batchOperations.get(batchOperations.size() - 1);
        }

        getRewriter().rewrite(request);

        if (writer == null || !writer.getRequest().equals(request)) {
            TableInfo tInfo = null;
            if (stmt instanceof TableStatement) {
                tInfo = ((TableStatement)stmt).getTableInfo();
            }

            if (tInfo == null) {
                TableName tn = request.getNode().getTable();
                // Without namespaces no catalog is used; a missing catalog or schema falls back to
                // the tracked current one.
                String catalog = supportsNamespaces ?
                        (tn.getCatalog() != null ? tn.getCatalog() : this.currentCatalog) : null;
                String schema = (tn.getSchema() != null ? tn.getSchema() : this.currentSchema);
                tInfo = getTableInfo(catalog, schema, tn.getName());
            }

            // UPDATE and DELETE writers are refused for non-Delta tables; INSERT writers accept
            // any provider.
            if (request.getType() != StatementType.INSERT && !tInfo.isDelta) {
                throw new DataContextException("[DatabricksDataContext]", "Only Delta tables support batch UPDATE and DELETE operations.");
            }

            writer = new BatchWriter(request, tInfo, context, connParams, session, serverKind, legacyDataModel);

            // Upload-API writers need validated storage settings, the upload directory and the
            // cloud mount, each prepared only once.
            if (writer.usesUploadApi()) {
                // Validate storage settings
                if (!storageValidated){
                    validateStorageSettings();
                    storageValidated = true;
                }

                if (!cloudDirCreated) {
                    DatabricksJobUploader.createDirectory(connParams, context);
                    cloudDirCreated = true;
                }
                // Mount cloud storage to DBFS
                ensureCloudMounted();

            }
            batchOperations.add(writer);
        }

        // The index is taken before the increment, so the first row of a batch is 0.
        writer.addRow(rowCount, parameters);
        rowCount++;
    }

    /**
     * Drops all writers, recorded failures and the row counter, so getBatchSize returns 0 and
     * getBatchStatus reports every row as succeeded until the next batch.
     */
    @Override
    public void clearBatches() throws Exception {
        rowCount = 0;
        if (batchOperations != null) {
            batchOperations.clear();
            batchOperations = null;
        }
        if (batchErrors2 != null) {
            batchErrors2.clear();
            batchErrors2 = null;
        }
    }

    /**
     * Returns {0} when nothing is queued. Otherwise updateCounts has one slot per row, all 0 at
     * first, and writers run in the order added, each setting 1 for the rows that went through. An
     * exception from a writer, such as a failed MERGE or upload, leaves later writers unrun and no
     * array is returned.
     */
    @Override
    public int[] executeBatch() throws Exception {
        if (batchOperations == null || batchOperations.size() == 0) {
            return new int[] { 0 };
        }

        // Check for each operation
        //   If is INSERT, only INSERT data
        //   If is UPDATE/DELETE, create SQL statements for update
        int[] updateCounts = new int[rowCount];
        for (int i = 0; i < batchOperations.size(); i++) {
            BatchWriter writer = batchOperations.get(i);
            // Closes the writer's open chunk, so its last rows are executed too.
            writer.flush(rowCount);

            switch (writer.getRequest().getType()) {
            case INSERT:
                executeInsertBatch(writer, updateCounts);
                break;
            case UPDATE:
                executeUpdateBatch(writer, updateCounts);
                break;
            case DELETE:
                executeDeleteBatch(writer, updateCounts);
                break;
            default:
                break;
            }
        }
        return updateCounts;
    }

    /**
     * The SQL path runs each chunk as its own INSERT; a failed chunk's range is recorded, its
     * counts stay 0, and the loop goes on. The upload path writes a header and every chunk into
     * one CSV file, uploads it to cloud storage or DBFS and runs a load job. Any failure there
     * propagates, and only full success sets counts.
     */
    public void executeInsertBatch(BatchWriter writer, int[] updateCounts) throws Exception {

        StringBuilder sb = new StringBuilder();
        Exception ex = null;

        if (!writer.usesUploadApi()) {

            while (writer.hasPendingChunks()) {
                sb.setLength(0);
                ex = null;
                Integer[] range = writer.nextInsertChunk(sb, false);
                try {
                    executeQuery(session, connParams, sb.toString());
                } catch (Exception ex_) {
                    ex = ex_;
                    if(batchErrors2 == null) {
                        batchErrors2 = new Hashtable<>();
                    }
                    batchErrors2.put(ex, range);
                } finally {
                    // Example: if chunk [0, 10) succeeds, rows 0 to 9 get 1. If it fails they get
                    // 0, and getBatchException returns its error for those rows.
                    for (int j = range[0]; j < range[1].intValue(); j++) {
                        updateCounts[j] = (ex == null) ? 1 : 0;
                    }
                }
            }

        } else {
            DatabricksJobUploader uploader = new DatabricksJobUploader(context, connParams);

            TableName table = writer.getRequest().getNode().getTable();

            String fileName = "BatchInsertData_" + table.getName() + "_" + StringUtils.randomId();
            uploader.open(fileName + ".csv");
            uploader.write(writer.buildCsvHeader());

            // Prepare data and create data file
            int[] frange = new int[]{-1, -1};
            while (writer.hasPendingChunks()) {
                sb.setLength(0);
                Integer[] range = writer.nextInsertChunk(sb, true);
                // -1 marks an unset bound. Example: chunks [5, 8) and [8, 12) widen the span to
                // [5, 12), the rows this writer covers.
                if (range[0].intValue() < frange[0] || frange[0] < 0) {
                    frange[0] = range[0];
                }
                if (range[1].intValue() > frange[1] || frange[1] < 0) {
                    frange[1] = range[1];
                }
                uploader.write(sb.toString());
            }
            uploader.closeFile();

            log(3, StringUtils.format("Data File has been created, name: {0}, size: {1}",
                                new String [] { uploader.getFileName(), StringUtils.formatBytes(uploader.getBytesWritten())  }));

            // Upload Data file to Cloud storage
            if (cloudStorageType != 0) { // For cloud storage mode
                // The storage client targets the container or bucket root with the CSV file name,
                // the same path under mountPoint that the load job reads.
                AzureStorageParams azParams = null;
                S3StorageParams s3Params = null;
                CloudStorage storage = null;

                if (cloudStorageType == 1) {
                    azParams = new AzureStorageParams();
                    azParams.account = storageAccessId;
                    azParams.accessKey = storageSecret;
                    azParams.container = storageContainer;
                    azParams.directory = "/";
                    azParams.fileName = uploader.getFileName();
                    storage = CloudStorage.create(azParams, context);
                } else if (cloudStorageType == 2) {
                    s3Params = new S3StorageParams();
                    s3Params.accessKey = storageAccessId;
                    s3Params.secretKey = storageSecret;
                    s3Params.bucket = storageContainer;
                    s3Params.region = awsRegion;
                    s3Params.directory = "/";
                    s3Params.fileName = uploader.getFileName();
                    storage = CloudStorage.create(s3Params, context);
                }

                try {
                    // The local CSV is removed whether or not the upload succeeds.
                    uploadDataFile(storage, uploader.getLocalPath(), uploader.getFileName());
                } finally {
                    uploader.deleteLocalFile();
                }

                // The load job reads the file through the mount point, and the cloud copy is
                // deleted afterwards even if the job fails.
                try {
                    uploader.createTable(writer.getTableInfo(), mountPoint + "/" + uploader.getFileName(),
                                fileName + ".py", writer.buildSchemaSpec(), writer.isDeltaTable());
                } finally {
                    deleteDataFile(storage);
                }

            } else { // For DBFS
                try {
                    // With DBFS, the file is uploaded to DBFS directly, read back through its
                    // dbfs: path, and then removed.
                    uploader.uploadFile(false);
                } finally {
                    uploader.deleteLocalFile();
                }

                try {
                    uploader.createTable(writer.getTableInfo(), "dbfs:" + uploader.getDbfsPath(),
                            fileName + ".py", writer.buildSchemaSpec(), writer.isDeltaTable());
                } finally {
                    uploader.deleteRemoteFile();
                }
            }

            // Reached only when every upload and load step succeeded; rows outside [frange[0],
            // frange[1]) are left alone.
            for (int j = frange[0]; j < frange[1]; j++) {
                updateCounts[j] = 1;
            }
        }
    }

    /**
     * Runs UPDATE batches in three steps. First, a temp table named after the target plus _temp_
     * and 8 random characters holds the SET and key columns. Next, each chunk is inserted into it.
     * Finally, one MERGE copies SET values onto target rows whose keys match, and the finally
     * block drops the temp table even if the merge fails. Example: UPDATE t SET a = ? WHERE id = ?
     * merges ON src.id = des.id, setting a = src.a.
     */
    public void executeUpdateBatch(BatchWriter writer, int[] updateCounts) throws Exception {

        TableInfo tableInfo = writer.getTableInfo();
        // The copy starts with an empty qualified-name cache, so renaming it here changes the name
        // it reports.
        TableInfo tempTableInfo = tableInfo.copy();
        tempTableInfo.name = tempTableInfo.name + "_temp_" + StringUtils.randomId().substring(0, 8);

        UpdateStatement updateNode = (UpdateStatement) writer.getRequest().getNode();
        ExpressionList setColumns = updateNode.getSetColumns();
        ExpressionList keyColumns = new ExpressionList<>();
        try {
            // Only ANDed column = value terms are accepted, and their columns form keyColumns. A WHERE
            // clause that doesn't fit fails before the temp table is created.
            extractKeyConditions(updateNode.getWhere(), keyColumns, false);
        } catch (Exception ex) {
            throw new DataContextException("[BULK UPDATE]", StringUtils.describe(ex)
                            + ", query: " + writer.getRequest().getSql());
        }

        // First Step: create temp table
        createTempTable(tableInfo, tempTableInfo, setColumns, keyColumns);
        // If creating the temp table fails, the error is raised before this try, so no drop is
        // attempted.
        try {
            // Second Step: insert to temp table
            StringBuilder sb = new StringBuilder();
            while (writer.hasPendingChunks()) {
                sb.setLength(0);
                // Chunks go into the temp table, and counts are set per chunk once it is inserted.
                // A failed chunk is recorded with its row range, as an INSERT chunk is, and the
                // other chunks still go in and are merged; the finally block drops the temp table.
                Integer[] range = writer.nextUpdateChunk(tempTableInfo, setColumns, keyColumns, sb);
                try {
                    executeQuery(session, connParams, sb.toString());
                } catch (Exception ex) {
                    if (batchErrors2 == null) {
                        batchErrors2 = new Hashtable<>();
                    }
                    batchErrors2.put(new DataContextException("[BULK UPDATE]", "Failed to insert rows into temp table, error: " + StringUtils.describe(ex)), range);
                    continue;
                }

                // A chunk's rows count as updated once they are in the temp table, before the
                // MERGE has run.
                for (int j = range[0]; j < range[1].intValue(); j++) {
                    updateCounts[j] = 1;
                }
            }

            // Third Step: merge temp table to target table
            mergeIntoTarget(updateNode, tableInfo, tempTableInfo, setColumns, writer.getStatementBuilder());

        } finally {
            // Final step: drop temp table
            dropTempTable(tempTableInfo);
        }
    }

    /**
     * Key columns come from extractUpdateConditions, which also accepts column = column terms.
     * Example: DELETE FROM t WHERE a = ? AND b = ? with two rows gives DELETE FROM t WHERE (`a`,
     * `b`) IN ((1, 2), (3, 4)).
     */
    public void executeDeleteBatch(BatchWriter writer, int[] updateCounts) throws Exception {

        TableInfo tableInfo = writer.getTableInfo();

        DeleteStatement deleteNode = (DeleteStatement) writer.getRequest().getNode();
        ExpressionList keyColumns = new ExpressionList<>();
        try {
            extractUpdateConditions(deleteNode.getWhere(), keyColumns, false);
        } catch (Exception ex) {
            throw new DataContextException("[BULK DELETE]", StringUtils.describe(ex) + ", query: " + writer.getRequest().getSql());
        }

        StringBuilder sb = new StringBuilder();
        while (writer.hasPendingChunks()) {
            sb.setLength(0);
            Integer[] range = writer.nextDeleteChunk(tableInfo, keyColumns, sb);

            try {
                // Each chunk is one DELETE ... IN statement. A failed chunk is recorded with its
                // row range, as an INSERT chunk is, and the other chunks still run.
                executeQuery(session, connParams, sb.toString());
            } catch (Exception ex) {
                if (batchErrors2 == null) {
                    batchErrors2 = new Hashtable<>();
                }
                batchErrors2.put(new DataContextException("[BULK DELETE]", "Failed to delete rows, error: " + StringUtils.describe(ex)), range);
                continue;
            }
            for (int j = range[0]; j < range[1].intValue(); j++) {
                updateCounts[j] = 1;
            }
        }
    }

    /**
     * Walks a WHERE tree, accepting only AND nodes and column = literal leaves, and adds each such
     * column from left to right; with keepLiteralValue, the column carries the literal as its
     * value. Column = column leaves add nothing, and any other node throws. executeUpdateBatch and
     * appendUpdateClause both walk the same tree, so the order keeps temp table columns, INSERT
     * column lists and row values aligned.
     */
    public static ExpressionList<Expression> extractKeyConditions(Condition condition, ExpressionList<Expression> keyColumns,
                                    boolean keepLiteralValue) throws Exception {

        if (condition instanceof CompoundCondition) {
            CompoundCondition cc = (CompoundCondition)condition;
            if (cc.getOperator() != ConditionOperator.And) {
                throw new Exception("Unsupported WHERE conditions");
            }
            extractKeyConditions(cc.getLeft(), keyColumns, keepLiteralValue);
            extractKeyConditions(cc.getRight(), keyColumns, keepLiteralValue);

        } else if (condition instanceof ComparisonCondition) {
            ComparisonCondition cc = (ComparisonCondition)condition;

            if (cc.getOperator() != ComparisonOperator.EQUAL) {
                throw new Exception("Unsupported WHERE conditions");
            }
            Condition lhx = cc.getLeft();
            Condition rhx = cc.getRight();

            if (lhx instanceof ColumnExpression && rhx instanceof ValueExpression) {

                if (keepLiteralValue) {
                    keyColumns.add(new ColumnExpression(((ColumnExpression)lhx).getName(), rhx));
                } else {
                    keyColumns.add((ColumnExpression)lhx);
                }
            } else if (lhx instanceof ColumnExpression && rhx instanceof ColumnExpression) {
                ; // column-to-column comparisons are not key values
            } else {
                throw new Exception("Unsupported WHERE conditions");
            }
        } else {
            throw new Exception("Unsupported WHERE conditions");
        }
        return keyColumns;
    }

    /**
     * Walks the tree like extractKeyConditions, except that a column = column leaf also adds its
     * left column, carrying the right column expression as its value when keepLiteralValue is set.
     */
    public static ExpressionList<Expression> extractUpdateConditions(Condition condition, ExpressionList<Expression> keyColumns,
            boolean keepLiteralValue) throws Exception {

        if (condition instanceof CompoundCondition) {
            CompoundCondition cc = (CompoundCondition)condition;
            if (cc.getOperator() != ConditionOperator.And) {
                throw new Exception("Unsupported WHERE conditions");
            }
            extractUpdateConditions(cc.getLeft(), keyColumns, keepLiteralValue);
            extractUpdateConditions(cc.getRight(), keyColumns, keepLiteralValue);

        } else if (condition instanceof ComparisonCondition) {
            ComparisonCondition cc = (ComparisonCondition)condition;

            if (cc.getOperator() != ComparisonOperator.EQUAL) {
                throw new Exception("Unsupported WHERE conditions");
            }
            Condition lhx = cc.getLeft();
            Condition rhx = cc.getRight();

            if (lhx instanceof ColumnExpression && rhx instanceof ValueExpression) {
                if (keepLiteralValue) {
                    keyColumns.add(new ColumnExpression(((ColumnExpression)lhx).getName(), rhx));
                } else {
                    keyColumns.add((ColumnExpression)lhx);
                }
            } else if (lhx instanceof ColumnExpression && rhx instanceof ColumnExpression) {
                if (keepLiteralValue) {
                    keyColumns.add(new ColumnExpression(((ColumnExpression)lhx).getName(), rhx));
                } else {
                    keyColumns.add((ColumnExpression)lhx);
                }
            } else {
                throw new Exception("Unsupported WHERE conditions");
            }
        } else {
            throw new Exception("Unsupported WHERE conditions");
        }

        return keyColumns;
    }

    /**
     * CREATE TABLE ... AS SELECT ... LIMIT 0 copies the column types of the chosen target columns
     * without copying any rows. Columns are listed SET first, then keys, the same order
     * nextUpdateChunk and appendUpdateClause use.
     */
    private void createTempTable(TableInfo tableInfo, TableInfo tempTableInfo, ExpressionList<Expression> setColumns,
                                    ExpressionList<Expression> keyColumns) throws Exception {
        // CREATE TABLE ... AS
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < setColumns.size(); i++) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append("`").append(setColumns.get(i).getName()).append("`");
        }

        for (int i = 0; i < keyColumns.size(); i++) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append("`").append(keyColumns.get(i).getName()).append("`");
        }

        try {
            String query = "CREATE TABLE " + tempTableInfo.getQualifiedName() + " AS (SELECT " + sb.toString()
                                + " FROM " + tableInfo.getQualifiedName() + " LIMIT 0)";

            executeQuery(session, connParams, query);
        } catch (Exception ex) {
            throw new DataContextException("[BULK UPDATE]", "Failed to create temp table, error: " + StringUtils.describe(ex));

        }
    }

    /**
     * Builds the MERGE head from a statement whose source is the temp table, aliased src, and
     * whose target is the real table, aliased des, with the ON condition from
     * extractMergeConditions. It then appends a WHEN MATCHED clause that sets each SET column from
     * src. Failures raise a BULK UPDATE error.
     */
    private void mergeIntoTarget(UpdateStatement updateNode, TableInfo tableInfo, TableInfo tempTableInfo,
                                    ExpressionList<Expression> setColumns, SqlBuilder statementBuilder) throws Exception {


        final String src = "src";
        final String des = "des";

        MergeStatement mergeStatement = new MergeStatement(statementBuilder.getDialect());
        mergeStatement.setSource(new TableName(tempTableInfo.catalog, tempTableInfo.schema, tempTableInfo.name, src));
        mergeStatement.setTarget(new TableName(tableInfo.catalog, tableInfo.schema, tableInfo.name, des));

        try {
            mergeStatement.setCondition(extractMergeConditions(updateNode.getWhere(), src, des));
        } catch (Exception ex) {
            throw new DataContextException("[BULK UPDATE]", "Failed to get Merge conditions, error: " + StringUtils.describe(ex));
        }

        String mergeHead = statementBuilder.generate(mergeStatement);

        // Append the merge clause
        StringBuilder mergeUpdate = new StringBuilder(mergeHead);

        // Example: SET columns a and b give WHEN MATCHED THEN UPDATE SET `a` = src.`a`, `b` =
        // src.`b`.
        mergeUpdate.append(" WHEN MATCHED THEN UPDATE SET ");
        for (int i = 0; i < setColumns.size(); i++) {
            String name = setColumns.get(i).getName();

            if (i > 0) {
                mergeUpdate.append(", ");
            }
            mergeUpdate.append("`").append(name).append("` = ").append(src).append(".`").append(name).append("`");
        }

        try {
            String query = mergeUpdate.toString();
            executeQuery(session, connParams, query);
        } catch (Exception ex) {
            throw new DataContextException("[BULK UPDATE]", "Failed to merge temp table to target table, error: "
                                            + StringUtils.describe(ex));
        }
    }

    /**
     * Called from executeUpdateBatch's finally block. If this throws while an earlier exception is
     * propagating, Java replaces that exception with this one.
     */
    private void dropTempTable(TableInfo tableInfo) throws Exception {
        try {
            String query =  "DROP TABLE IF EXISTS " + tableInfo.getQualifiedName();
            executeQuery(session, connParams, query);
        } catch (Exception ex) {
            throw new DataContextException("[BULK UPDATE]", "Failed to drop the temp table, error: " + StringUtils.describe(ex));
        }
    }

    @Override
    public int getBatchStatus(int rowId) {
        // A row counts as succeeded (1) unless it lies in a failed chunk's range [start, end).
        // The SQL paths of INSERT, UPDATE and DELETE record failures; the upload path does not.
        if (batchErrors2 == null) {
            return 1;
        } else {
            // Example: one recorded range [10, 20) makes rows 10 to 19 report 0 and row 20 report
            // 1.
            Enumeration<Exception> enu = batchErrors2.keys();
            while (enu.hasMoreElements()) {
                Exception ex = enu.nextElement();
                Integer[] rows = batchErrors2.get(ex);
                if (rows != null && rows.length == 2) {
                    if (rowId >= rows[0] && rowId < rows[1]) {
                        return 0;
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Returns the exception recorded for the range containing the row, the first found in the
     * table's enumeration order. INSERT chunks record the raw error; UPDATE and DELETE chunks
     * record a wrapped BULK error. A row outside every range gives null.
     */
    @Override
    public Exception getBatchException(int rowId) {
        if (batchErrors2 == null) {
            return null;
        } else {
            Enumeration<Exception> enu = batchErrors2.keys();
            while (enu.hasMoreElements()) {
                Exception ex = enu.nextElement();
                Integer[] rows = batchErrors2.get(ex);
                if (rows != null && rows.length == 2) {
                    if (rowId >= rows[0] && rowId < rows[1]) {
                        return ex;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reports the global row counter once any row has been added since the last clear, 0
     * otherwise.
     */
    @Override
    public int getBatchSize() {
        if (batchOperations == null) {
            return 0;
        } else {
            return rowCount;
        }
    }

    private TableRewriter getRewriter() {
        if (rewriter == null) {
            rewriter = new TableRewriter(this, legacyDataModel);
        }
        return rewriter;
    }

    /**
     * Returns a fresh builder on each call, so options set by one caller do not reach another.
     */
    private SqlBuilder newStatementBuilder() {
        SqlBuilder builder = new SqlBuilder(session, new DatabricksDialect());
        builder.setLegacyDataModel(legacyDataModel);
        return builder;
    }

    private String normalizeServerHost(String server) {

        if (StringUtils.isEmpty(server)) {
            return null;
        }

        // Remove trailing /
        server = StringUtils.trimTrailing(server, '/');

        String lowerServer = server.toLowerCase();

        // Get server host name
        if (lowerServer.startsWith("http://")) {
            return server.substring("http://".length());

        } else if (lowerServer.startsWith("https://")) {
            return server.substring("https://".length());

        } else {
            return server; // server host
        }
    }

    /**
     * Checks the settings of the configured provider and names the missing property in the error;
     * S3 also needs AWSRegion. DBFS needs nothing, so the method returns at once.
     */
    private void validateStorageSettings() throws Exception {
        String accessIdName = null;
        String accessSecretName = null;
        String containerName = null;

        if (cloudStorageType == 1) {
            accessIdName = "AzureStorageAccount";
            accessSecretName = "AzureAccessKey";
            containerName = "AzureBlobContainer";
        } else if (cloudStorageType == 2) {
            accessIdName = "AWSAccessKey";
            accessSecretName = "AWSSecretKey";
            containerName = "AWSS3Bucket";
            if (StringUtils.isEmpty(awsRegion)) {
                throw new ConfigurationException("[DatabricksDataContext]", "AWSRegion cannot be empty");
            }
        } else {
            return;
        }

        if (StringUtils.isEmpty(storageAccessId)) {
            throw new ConfigurationException("[DatabricksDataContext]", accessIdName + " cannot be empty");
        }

        if (StringUtils.isEmpty(storageSecret)) {
            throw new ConfigurationException("[DatabricksDataContext]", accessSecretName + " cannot be empty");
        }

        if (StringUtils.isEmpty(storageContainer)) {
            throw new ConfigurationException("[DatabricksDataContext]", containerName + " cannot be empty");
        }
    }

    /**
     * Checks for the mount point once and runs the mount job only when it is missing; either way,
     * later calls in this connection skip the check.
     */
    private void ensureCloudMounted() throws Exception {

        if (cloudStorageType != 0 && !cloudMounted) {
            boolean exit = DatabricksJobUploader.pathExists(connParams, context, mountPoint);
            if (!exit) {
                mountCloudStorage();
            }
            cloudMounted = true;
        }
    }

    /**
     * Accepts product, product/version, or product/version comment. Name and version may not
     * contain spaces, line breaks or parentheses. A comment may not start with ')', may end in a
     * parenthesis only as the ')' closing a leading '(', and may not contain a comma, line break
     * or parenthesis inside. Examples: Tool/1.0 (win) passes, Tool/1.0 (a,b) fails on the comma,
     * and My Tool fails on the space.
     */
    private void validateUserAgent(String userAgent) throws DataContextException {

        if (StringUtils.isEmpty(userAgent)) {
            return;
        }

        String productName = userAgent;
        String productVersion = null;
        String comment = null;

        // 1> Separate the product and comment info
        int pos = userAgent.indexOf('/');
        if (pos > 0) {
            productName = userAgent.substring(0, pos).trim();
            String tmp = userAgent.substring(pos + 1).trim();

            // 2> Separate the product version
            pos = tmp.indexOf(' ');
            if (pos > 0) {
                productVersion = tmp.substring(0, pos).trim();
                comment = tmp.substring(pos + 1).trim();

                // 3> Check the comment content
                if (!StringUtils.isEmpty(comment)) {

                    boolean b = false;
                    char cs[] = comment.toCharArray();

                    // Invalid when the comment starts with ')' or its enclosing parentheses are unbalanced
                    if (cs[0] == ')' || (cs[0] == '(' && cs[cs.length - 1] != ')') || (cs[0] != '(' && (cs[cs.length - 1] == '(' || cs[cs.length - 1] == ')'))) {
                        b = true;
                    }

                    // Check for characters (',','\n','\r','(' and ')') inside the parentheses
                    for (int i = 1; i < cs.length - 1; i++) {
                        char ch = cs[i];
                        if (ch == ',' || ch == '\n' || ch == '\r' || ch == '(' || ch == ')') {
                            b = true;
                            break;
                        }
                    }

                    if (b) {
                        throw new DataContextException("[DatabricksDataContext]", "Incorrect format for User-Agent [comment], value: " + comment);
                    }
                }
            } else {
                // Without a space, the whole remainder is the version, as in Tool/1.0.
                productVersion = tmp;
            }
        }

        // Check product name
        char cs[] = productName.toCharArray();
        for (char ch : cs) {
            if (ch == ' ' || ch == '\n' || ch == '\r' || ch == '(' || ch == ')') {
                throw new DataContextException("[DatabricksDataContext]", "Incorrect format for User-Agent [isv-name+product-name], value: " + productName);
            }
        }

        // Check product version
        if (productVersion != null) {
            cs = productVersion.toCharArray();
            for (char ch : cs) {
                if (ch == ' ' || ch == '\n' || ch == '\r' || ch == '(' || ch == ')') {
                    throw new DataContextException("[DatabricksDataContext]", "Incorrect format for User-Agent [product-version], value: " + productVersion);
                }
            }
        }
    }

    /**
     * Azure uploads go in 4 MB parts, each counted as one pending transfer; S3 gets the whole
     * stream in one upload, counted once. awaitCompletion then waits until the tracker's count
     * drops or an error arrives. Storage that tracks a path is afterwards pointed at the file
     * under the root, so deleteDataFile removes that file.
     */
    private void uploadDataFile(CloudStorage storage, String localPath, String fileName) throws Exception {

        UploadTracker tracker = new UploadTracker();
        storage.setListener(tracker);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(localPath);
            if (cloudStorageType == 1) {
                int bufferSize = 1024 * 1024 * 4; // 4 MB
                int len = 0;
                byte[] bytes;

                // A new array is allocated for every read, since ByteArrayInputStream wraps the
                // array it is given without copying, so each part keeps its own bytes.
                while ((len = fis.read(bytes = new byte[bufferSize])) > 0) {
                    storage.upload(new ByteArrayInputStream(bytes, 0, len));
                    tracker.addPending();
                }
                storage.finishUpload();
            } else if (cloudStorageType == 2) {
                storage.upload(fis);
                storage.finishUpload();
                tracker.addPending();
            }

            // Wait for the uploading to complete
            try {
                tracker.awaitCompletion();
            } catch (Exception ex) {
                throw new DataContextException("[DatabricksDataContext]", "Failed to upload data file to Cloud, error: " + StringUtils.describe(ex), ex);
            }

            // Check if need set file path
            if (storage instanceof PathAwareStorage) {
                CloudPath cloudPath = new CloudPath(fileName);
                cloudPath.setDirectory("/");
                ((PathAwareStorage) storage).setPath(cloudPath);
            }

        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Deletes the uploaded file through the same storage object and waits for the completion
     * callback; an error becomes a DataContextException.
     */
    private void deleteDataFile(CloudStorage storage) throws Exception {

        UploadTracker tracker = new UploadTracker();
        storage.setListener(tracker);
        storage.delete();
        tracker.addPending();

        // Wait for the deletion to complete
        try {
            tracker.awaitCompletion();
        } catch (Exception ex) {
            throw new DataContextException("[DatabricksDataContext]", "Failed to delete data file from Cloud, error: " + StringUtils.describe(ex), ex);
        }
    }

    /**
     * Writes a Python script that calls dbutils.fs.mount for the configured provider, uploads it,
     * and submits it as a job on the uploader's cluster. It then polls the job state every second
     * until it leaves RUNNING. The local and remote script copies are deleted afterwards either
     * way.
     */
    private void mountCloudStorage() throws Exception {

        DatabricksJobUploader uploader = new DatabricksJobUploader(context, connParams);

        uploader.open("MountCloudToDBFS_" + StringUtils.randomId() + ".py");

        if (cloudStorageType == 1) {
            uploader.write("dbutils.fs.mount(\n");
            uploader.write("  source=\"wasbs://" + storageContainer + "@" + storageAccessId + ".blob.core.windows.net\",\n");
            uploader.write("  mount_point=\"" + mountPoint + "\",\n");
            uploader.write("  extra_configs={\"fs.azure.account.key." + storageAccessId + ".blob.core.windows.net\": \"" + storageSecret + "\"}\n");
            uploader.write(")\n");

        } else if (cloudStorageType == 2) {
            uploader.write("secret_key=\"" + storageSecret + "\"\n");
            // The secret key sits inside the s3a URI, so any slash in it is percent-encoded as %2F
            // first.
            uploader.write("encoded_secret_key=secret_key.replace(\"/\",\"%2F\")\n");
            uploader.write("dbutils.fs.mount(\"s3a://" + storageAccessId + ":%s@" + storageContainer + "\" % encoded_secret_key, \"" + mountPoint + "\")\n");
        }
        uploader.closeFile();

        String clusterId = uploader.getClusterId();

        log(3, "Begin to upload python scripts, file name: " + uploader.getFileName());

        uploader.uploadFile(true);
        log(3, "Upload completed");

        try {
            String runId = uploader.submitJob(clusterId, null);

            // Poll until the mount job is no longer running
            int state = DatabricksJobUploader.STATE_RUNNING;
            while (true) {
                Thread.sleep(1000);
                state = uploader.getRunState(runId);
                if (state != DatabricksJobUploader.STATE_RUNNING){
                    break;
                }
            }
        } finally {
            uploader.deleteLocalFile();
            uploader.deleteRemoteFile();
        }
    }

    /**
     * Runs describe formatted and reads each row as a key in column 0 and a value in column 1.
     * Provider sets provider, and isDelta for delta; Location and Comment fill their fields;
     * Database replaces the schema. Without the legacy model the fixed catalog name is dropped.
     * Close failures are ignored, while query failures propagate.
     */
    private TableInfo getTableInfo(String catalog, String schema, String table) throws Exception {

        TableInfo tblInfo = new TableInfo();

        if (!legacyDataModel && catalog != null && catalog.equals("CData")) {
            catalog = null;
        }
        tblInfo.catalog = catalog;
        tblInfo.schema = schema;
        tblInfo.name = table;

        String tableName = tblInfo.getQualifiedName();
        String query = "describe formatted " + tableName;

        ResultIterator result = null;
        String key;
        try {
            result = executeQuery(session, connParams, query);
            while (result.next()) {
                key = StringUtils.asString(result.getObject(0));
                if (StringUtils.equalsIgnoreCase(key, "Provider")) {
                    tblInfo.provider = StringUtils.asString(result.getObject(1));
                    tblInfo.isDelta = StringUtils.equalsIgnoreCase(tblInfo.provider, "delta");
                } else if (StringUtils.equalsIgnoreCase(key, "Location")) {
                    tblInfo.location = StringUtils.asString(result.getObject(1));
                } else if (StringUtils.equalsIgnoreCase(key, "Comment")) {
                    tblInfo.comment = StringUtils.asString(result.getObject(1));
                } else if (StringUtils.equalsIgnoreCase(key, "Database")) {
                    tblInfo.schema = StringUtils.asString(result.getObject(1));
                }
            }
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (Exception ex2) {
                }
            }
        }

        return tblInfo;
    }

    /**
     * Rebuilds the WHERE tree for the MERGE ON clause. A column = value leaf becomes src.column op
     * des.column, a column = column leaf compares the two columns on des, and compound nodes keep
     * their operator. Example: WHERE id = ? AND region = ? gives src.id = des.id AND src.region =
     * des.region.
     */
    private BooleanExpression extractMergeConditions(Condition condition, String src, String des)
                                            throws Exception {

        if (condition instanceof CompoundCondition) {
            CompoundCondition cc = (CompoundCondition)condition;
            BooleanExpression lhx = extractMergeConditions(cc.getLeft(), src, des);
            BooleanExpression rhx = extractMergeConditions(cc.getRight(), src, des);
            CompoundCondition cc2 = new CompoundCondition(lhx, cc.getOperator(), rhx);
            return cc2;

        } else if (condition instanceof ComparisonCondition) {
            ComparisonCondition cc = (ComparisonCondition)condition;

            Condition left = cc.getLeft();
            Condition right = cc.getRight();
            ColumnExpression lhx;
            ColumnExpression rhx;

            if (left instanceof ColumnExpression && right instanceof ValueExpression) {
                ColumnExpression cex = (ColumnExpression)left;
                lhx = new ColumnExpression(new TableName("", "", src), cex.getName());
                rhx =  new ColumnExpression(new TableName("", "", des), cex.getName());

            } else if (left instanceof ColumnExpression && right instanceof ColumnExpression) {
                lhx = new ColumnExpression(new TableName("", "", des), ((ColumnExpression)left).getName());
                rhx = new ColumnExpression(new TableName("", "", des), ((ColumnExpression)right).getName());

            } else {
                throw new Exception("Unsupported WHERE conditions");
            }
            return new ComparisonCondition(lhx, cc.getOperator(), cc.isNegated(), rhx,
                                                cc.getOptions());
        } else {
            throw new Exception("Unsupported WHERE conditions");
        }
    }


    /**
     * Prefixes every message with [Databricks]; messages are dropped when the context has no log
     * sink.
     */
    protected void log(int level, String s) {
        if (context.getLogSink() != null) {
            context.getLogSink().log(level, "[Databricks] ", s);
        }
    }

    /**
     * Holds target table details for the batch and DDL paths. The qualified name is cached on the
     * first getQualifiedName call and not refreshed when catalog, schema or name change later.
     * copy clears the cache, which lets executeUpdateBatch rename its temp copy.
     */
    final class TableInfo {
        public String catalog;
        public String schema;
        public String name;
        private String qualifiedNameCache;
        public String provider;
        public String comment;
        public boolean isDelta = false;
        public String location;
        public String pathSeparator = "/";
        public String lineSeparator = "\n";
        public String fieldSeparator = ",";

        /**
         * Example: catalog c, schema s and table t give `c`.`s`.`t`. Without a schema, only `t` is
         * written, even when a catalog is set.
         */
        public String getQualifiedName() {
            if (StringUtils.isEmpty(qualifiedNameCache)) {
                StringBuilder sb = new StringBuilder();
                if (!StringUtils.isEmpty(schema)) {
                    if (!StringUtils.isEmpty(catalog)) {
                        sb.append("`").append(catalog).append("`.");
                    }
                    sb.append("`").append(schema).append("`.");
                }
                sb.append("`").append(name).append("`");

                qualifiedNameCache = sb.toString();
            }

            return qualifiedNameCache;
        }

        public TableInfo copy() {
            TableInfo tblInfo = new TableInfo();

            tblInfo.catalog = this.catalog;
            tblInfo.schema = this.schema;
            tblInfo.name = this.name;
            tblInfo.qualifiedNameCache = null;
            tblInfo.provider = this.provider;
            tblInfo.comment = this.comment;
            tblInfo.isDelta = this.isDelta;
            tblInfo.location = this.location;

            tblInfo.pathSeparator = this.pathSeparator;
            tblInfo.lineSeparator = this.lineSeparator;
            tblInfo.fieldSeparator = this.fieldSeparator;

            return tblInfo;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }
    }

    /**
     * Spark StructField definitions for the CSV load job, plus the names of the columns converted
     * from binary to strings.
     */
    class SchemaSpec {
        public List<String> structFields;
        public List<String> binaryColumns;
    }

    /**
     * Collects the rows of one rewritten statement into SQL or CSV chunks, each tagged with the
     * half-open global row range it covers. addRow adds rows and flush closes the last chunk.
     * nextInsertChunk, nextUpdateChunk or nextDeleteChunk then turn the chunks into statements,
     * oldest first, until hasPendingChunks is false.
     */
    class BatchWriter {
        private ConnectionContext connectionProps;
        private ConnectionProperties settings;
        private HiveConnection session;
        private ServerKind serverKind;

        private StatementRequest statement;
        private TableInfo tableInfo;
        private boolean isInsert;
        private boolean useUploadApi;
        private SqlBuilder statementBuilder;
        /**
         * Closed chunks in the order they were closed; the next* methods take them from the front.
         */
        private LinkedList<DatabricksDriver.Chunk> pendingChunks;
        private StringBuilder currentChunk;
        private ColumnInfo[] columns;
        /**
         * Global index of the first row in the open chunk.
         */
        private int chunkStart;
        /**
         * One past the global index of this writer's latest row; flush uses it to end the last
         * chunk.
         */
        private int rowEnd;
        private int batchSize;

        public BatchWriter(StatementRequest stmt, TableInfo tbinfo, ConnectionContext connContext, ConnectionProperties cp,
                                HiveConnection conn, ServerKind kind, boolean lgdm) {
            connectionProps = connContext;
            settings = cp;
            session = conn;
            serverKind = kind;

            statement = stmt;
            tableInfo = tbinfo;
            isInsert = (stmt.getType() == StatementType.INSERT);

            useUploadApi = false;
            // The upload API is used only when UseUploadApi is TRUE, the server kind is 0, the
            // statement is an INSERT and insert-select syntax is off.
            if (StringUtils.equalsIgnoreCase(connContext.getProperty("UseUploadApi"), "TRUE")
                    && kind.kind == 0
                    && stmt.getType() == StatementType.INSERT
                    && !settings.useInsertSelectSyntax) {
                useUploadApi = true;
            }
            // BatchSize caps the rows of each chunk the SQL paths submit (0: no cap).
            batchSize = StringUtils.parseInt(connContext.getProperty("BatchSize"), 0);

            // Literals are inlined, so each row's values are written into the chunk text itself.
            statementBuilder = new SqlBuilder(session, null);
            statementBuilder.setLegacyDataModel(lgdm);

            SqlOptions options = SqlBuilder.Options.defaults();
            options.setInlineLiterals(true);
            statementBuilder.setOptions(options);
            statementBuilder.setInsertMode(isInsert);
            statementBuilder.setUploadMode(useUploadApi);
            pendingChunks = new LinkedList<DatabricksDriver.Chunk>();
            currentChunk = new StringBuilder();
        }

        public boolean isDeltaTable() {
            return tableInfo.isDelta;
        }

        public StatementRequest getRequest() {
            return statement;
        }

        public TableInfo getTableInfo() {
            return tableInfo;
        }

        public boolean usesUploadApi() {
            return useUploadApi;
        }

        public SqlBuilder getStatementBuilder() {
            return statementBuilder;
        }

        /**
         * Maps each column's JDBC type to a Spark type through sparkTypeNames and formats one
         * StructField per column; an unmapped type throws. It needs the columns that the first
         * addRow fetches. Example: DECIMAL price with precision 10 and scale 2 gives
         * StructField('price', DecimalType(10,2), True), and INTEGER id gives StructField('id',
         * IntegerType(), True).
         */
        public SchemaSpec buildSchemaSpec() throws Exception {

            // Map JDBC types to Spark SQL type names; binary columns are sent as strings

            Hashtable<Integer, String> hash = sparkTypeNames;
            if (hash == null) {
                hash = new Hashtable<Integer, String>();
                hash.put(java.sql.Types.BOOLEAN, "BooleanType");
                hash.put(java.sql.Types.TINYINT, "ByteType");
                hash.put(java.sql.Types.SMALLINT, "ShortType");
                hash.put(java.sql.Types.INTEGER, "IntegerType");
                hash.put(java.sql.Types.BIGINT, "LongType");
                hash.put(java.sql.Types.FLOAT, "FloatType");
                hash.put(java.sql.Types.DOUBLE, "DoubleType");
                hash.put(java.sql.Types.DATE, "DateType");
                hash.put(java.sql.Types.TIMESTAMP, "TimestampType");
                hash.put(java.sql.Types.TIME, "TimestampType");
                hash.put(java.sql.Types.VARCHAR, "StringType");

                hash.put(java.sql.Types.VARBINARY, "BinaryType");
                hash.put(java.sql.Types.BINARY, "BinaryType");
                hash.put(java.sql.Types.LONGVARBINARY, "BinaryType");
                hash.put(java.sql.Types.BLOB, "BinaryType");

                hash.put(java.sql.Types.DECIMAL, "DecimalType");
                hash.put(java.sql.Types.NUMERIC, "DecimalType");
                sparkTypeNames = hash;
            }

            ColumnInfo[] cols = columns;
            List<String> structFields = new ArrayList<String>();
            List<String> binaryColumns = new ArrayList<String>();
            for (int i = 0; i < cols.length; i++) {
                int sqlType = cols[i].getDataType();
                String name = hash.get(sqlType);
                if (StringUtils.isEmpty(name)) {
                    throw new Exception("Unrecognized data type, column name: " + cols[i].getName());
                }

                String s = "";
                if (sqlType == java.sql.Types.NUMERIC || sqlType == java.sql.Types.DECIMAL) {
                    s = cols[i].getPrecision() + "," + cols[i].getScale();
                }

                // Binary columns are declared as strings and listed in binaryColumns for the load
                // job.
                if (name.equals("BinaryType")) {
                    name = "StringType";
                    binaryColumns.add(cols[i].getName());
                }

                structFields.add(StringUtils.format("StructField('{0}', {1}({2}), True)",
                        new String[] { cols[i].getName(), name, s }));
            }

            SchemaSpec schemaSpec = new SchemaSpec();
            schemaSpec.structFields = structFields;
            schemaSpec.binaryColumns = binaryColumns;

            return schemaSpec;
        }

        /**
         * Example: columns id and name give id,name followed by a newline.
         */
        public String buildCsvHeader() {
            ColumnInfo[] cols = columns;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cols.length; i++) {
                sb.append(cols[i].getName());
                if (i != cols.length - 1) {
                    sb.append(tableInfo.fieldSeparator);
                }
            }
            sb.append(tableInfo.lineSeparator);

            return sb.toString();
        }

        /**
         * Example: writer A holds rows 0 to 4 and writer B rows 5 to 9. At execution rowCount is
         * 10, so A's last chunk ends at min(10, 5) = 5.
         */
        public void flush(int rowCount) {
            // The open chunk ends after the writer's own last row, not at the batch's row count,
            // when later writers hold rows too.
            pendingChunks.addLast(new Chunk(currentChunk, new Integer[] { chunkStart, Math.min(rowCount, rowEnd) }));
            currentChunk = new StringBuilder();
        }

        public boolean hasPendingChunks() {
            return (pendingChunks.size() > 0);
        }

        /**
         * The first call records the writer's first row and fetches the target columns, using the
         * table details for a missing catalog or schema. Every call then closes the open chunk if
         * it is full, adds a separator, and appends the row in the form the statement type needs.
         */
        public void addRow(int rowCount, Parameters parameters) throws Exception {
            if (columns == null) {
                // The writer's first chunk starts at its first row, which a writer after another one
                // doesn't number 0.
                chunkStart = rowCount;
                TableName tn = statement.getNode().getTable();
                String catalog = (tn.getCatalog() != null ? tn.getCatalog() : tableInfo.catalog);
                String schema = (tn.getSchema() != null ? tn.getSchema() : tableInfo.schema);
                columns = ConnectionStringParser.fetchColumnInfo(connectionProps, catalog, schema, tn.getName());
            }

            // Once the chunk passes maxSqlLength or holds BatchSize rows it is closed before the
            // new row is written, so the row at index rowCount always opens the next chunk. Ranges
            // are half-open [chunkStart, rowCount). Example: maxSqlLength 1000 and rows 0 to 9
            // filling 1020 characters; row 10 closes [0, 10) and starts a new chunk at 10.
            if (currentChunk.length() > settings.maxSqlLength || batchSize > 0 && rowCount - chunkStart >= batchSize) {
                int endcount = rowCount;
                pendingChunks.addLast(new Chunk(currentChunk, new Integer[] { chunkStart, endcount }));
                chunkStart = endcount;
                currentChunk = new StringBuilder();
            } else if (currentChunk.length() > 0) {
                if (useUploadApi) {
                    currentChunk.append(tableInfo.lineSeparator);
                } else {
                    currentChunk.append(", ");
                }
            }

            rowEnd = rowCount + 1;
            if (statement.getType() == StatementType.INSERT) {
                appendRows(statement, columns, statementBuilder, currentChunk, parameters, settings, useUploadApi,
                                                            useUploadApi ? tableInfo.fieldSeparator : null);

            } else if (statement.getType() == StatementType.UPDATE) {
                appendUpdateClause(statement, statementBuilder, currentChunk, parameters, rowCount);

            } else if (statement.getType() == StatementType.DELETE) {
                appendDeleteClause(statement, statementBuilder, currentChunk, parameters, rowCount);
            }
        }

        /**
         * Binds the row's parameters into the statement and matches them to the table columns.
         * Values are written bare as STACK arguments under insert-select syntax, joined by the
         * field separator for CSV, or as a parenthesised tuple for VALUES.
         */
        private void appendRows(StatementRequest statement, ColumnInfo[] cols, SqlBuilder builder, StringBuilder sb,
                        Parameters parameters, ConnectionProperties settings, boolean useUploadApi, String separator)
                        throws Exception {
            // Prepare Statement
            if (parameters != null) {
                ConnectionStringParser.applyParameters(statement, parameters, null);
            }

            if (settings.useInsertSelectSyntax) {
                builder.appendValues(DatabricksDriver.matchColumns(parameters, cols, statement.getInsert()), sb);
            } else {
                if (useUploadApi) {
                    builder.appendDelimited(DatabricksDriver.matchColumns(parameters, cols, statement.getInsert()), sb, separator);

                } else {
                    sb.append("(");
                    builder.appendValues(DatabricksDriver.matchColumns(parameters, cols, statement.getInsert()), sb);
                    sb.append(")");
                }
            }
        }

        /**
         * Writes one tuple of SET values followed by key values, the order the temp table and its
         * INSERT column list use. Example: SET a = 5 WHERE id = 7 gives (5, 7). The empty-list and
         * duplicate-column checks run only for global row 0.
         */
        private void appendUpdateClause(StatementRequest statement, SqlBuilder builder, StringBuilder sb,
                                        Parameters parameters, int rowCount) throws Exception {

            // Prepare Statement
            if (parameters != null) {
                ConnectionStringParser.applyParameters(statement, parameters, null);
            }

            ExpressionList<Expression> elist = new ExpressionList<Expression>();

            // The row values are the SET columns followed by the key columns, in parentheses
            sb.append("(");

            UpdateStatement node = (UpdateStatement) statement.getNode();
            ExpressionList setColumns = node.getSetColumns();
            ExpressionList keyColumns = new ExpressionList();
            try {
                extractKeyConditions(node.getWhere(), keyColumns, true);
            } catch (Exception ex) {
                throw new DataContextException("[BULK UPDATE]", StringUtils.describe(ex)
                                                + ", query: " + statement.getSql());
            }

            for (int i = 0; i < setColumns.size(); i++) {
                elist.add((Expression) setColumns.get(i));
            }
            for (int i = 0; i < keyColumns.size(); i++) {
                elist.add((Expression) keyColumns.get(i));
            }

            // Check duplicated columns
            if (rowCount == 0) {
                if (setColumns.size() == 0) {
                    throw new DataContextException("[BULK UPDATE]", "Unsupported syntax, query: " + statement.getSql());
                }

                if (keyColumns.size() == 0) {
                    throw new DataContextException("[BULK UPDATE]", "Unsupported syntax, query: " + statement.getSql());
                }

                for (int i = 0; i < elist.size(); i++) {
                    String pname = ((Expression) elist.get(i)).getName();
                    for (int j = i + 1; j < elist.size(); j++) {
                        if (((Expression) elist.get(j)).getName().equals(pname)) {
                            throw new DataContextException("[BULK UPDATE]", "Duplicated columns, query: "
                                                                + statement.getSql());
                        }
                    }
                }

            }

            builder.appendValues(elist, sb);
            sb.append(")");
        }

        /**
         * Writes one tuple of the WHERE clause's key values, in the order nextDeleteChunk lists
         * the key columns.
         */
        private void appendDeleteClause(StatementRequest statement, SqlBuilder builder, StringBuilder sb,
                                        Parameters parameters, int rowCount) throws Exception {

            // Prepare Statement
            if (parameters != null) {
                ConnectionStringParser.applyParameters(statement, parameters, null);
            }

            ExpressionList<Expression> elist = new ExpressionList<Expression>();

            // The row values are the key columns, in parentheses
            sb.append("(");

            DeleteStatement node = (DeleteStatement) statement.getNode();
            ExpressionList keyColumns = new ExpressionList();
            try {
                extractUpdateConditions(node.getWhere(), keyColumns, true);
            } catch (Exception ex) {
                throw new DataContextException("[BULK DELETE]", StringUtils.describe(ex) + ", query: " + statement.getSql());
            }

            for (int i = 0; i < keyColumns.size(); i++) {
                elist.add((Expression) keyColumns.get(i));
            }

            builder.appendValues(elist, sb);
            sb.append(")");
        }

        /**
         * Takes the oldest chunk. Under insert-select syntax, the STACK row count is the range
         * length, so [10, 15) gives STACK (5, ...). On the upload path a line separator follows
         * the chunk, so consecutive chunks stay on separate lines.
         */
        public Integer[] nextInsertChunk(StringBuilder sb, boolean useUploadApi) throws Exception {
            DatabricksDriver.Chunk sqlChunk = pendingChunks.poll();
            Integer[] range = sqlChunk.range;

            if (!useUploadApi) {

                appendSourceQuery(statement, settings, sb, statementBuilder);
                if (settings.useInsertSelectSyntax) {
                    sb.append("( SELECT STACK (")
                      .append(sqlChunk.range[1].intValue() - sqlChunk.range[0].intValue())
                      .append(", ")
                      .append(sqlChunk.sql.toString())
                      .append(")) AS T");
                } else {
                    sb.append(sqlChunk.sql.toString());
                }

            } else {
                sb.append(sqlChunk.sql.toString()).append(tableInfo.lineSeparator);
            }

            return range;
        }

        /**
         * Takes the oldest chunk and prefixes it with INSERT INTO the temp table and its column
         * list, SET columns first. Example: INSERT INTO `s`.`t_temp_x`(`a`, `id`) VALUES (5, 7),
         * (6, 8).
         */
        public Integer[] nextUpdateChunk(TableInfo tableInfo, ExpressionList<Expression> setColumns, ExpressionList<Expression> keyColumns,
                StringBuilder sb) {
            DatabricksDriver.Chunk sqlChunk = pendingChunks.poll();
            Integer[] range = sqlChunk.range;

            sb.append("INSERT INTO " + tableInfo.getQualifiedName());

            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < setColumns.size(); i++) {
                if (tmp.length() > 0) {
                    tmp.append(", ");
                }
                tmp.append("`").append(setColumns.get(i).getName()).append("`");
            }

            for (int i = 0; i < keyColumns.size(); i++) {
                if (tmp.length() > 0) {
                    tmp.append(", ");
                }
                tmp.append("`").append(keyColumns.get(i).getName()).append("`");
            }

            sb.append("(").append(tmp.toString()).append(")");
            sb.append(" VALUES ").append(sqlChunk.sql.toString());
            return range;
        }

        public Integer[] nextDeleteChunk(TableInfo tableInfo, ExpressionList<Expression> keyColumns, StringBuilder sb) {
            DatabricksDriver.Chunk sqlChunk = pendingChunks.poll();
            Integer[] range = sqlChunk.range;

            sb.append("DELETE FROM " + tableInfo.getQualifiedName());

            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < keyColumns.size(); i++) {
                if (tmp.length() > 0) {
                    tmp.append(", ");
                }
                tmp.append("`").append(keyColumns.get(i).getName()).append("`");
            }

            sb.append(" WHERE (").append(tmp.toString()).append(")");
            sb.append(" IN (").append(sqlChunk.sql.toString()).append(")");
            return range;
        }
    }

    /**
     * Counts outstanding transfers: callers add one per upload or delete, and each
     * onRequestComplete or onComplete callback removes one, waking waiters once the count reaches
     * zero or below. An error callback stores the exception, which awaitCompletion then throws.
     */
    final class UploadTracker implements TransferListener {
        private int completionState = DatabricksJobUploader.STATE_RUNNING;
        private Exception error;
        private Object lock = new Object();
        private int pendingCount = 0;

        public void addPending() {
            synchronized (lock) {
                pendingCount++;
            }
        }

        /**
         * Waits in slices of up to one second until nothing is pending or an error has arrived, so
         * a missed notification costs at most one slice.
         */
        public void awaitCompletion() throws Exception {
            synchronized (lock) {
                while (pendingCount > 0 && error == null) {
                    StringUtils.waitFor(lock, 1000);
                }

                if (error != null) {
                    throw error;
                }
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onRequestComplete() {
            synchronized (lock) {
                pendingCount--;
                if (pendingCount <= 0) {
                    StringUtils.notifyWaiters(lock);
                }
            }
        }

        @Override
        public void onResponse() {

        }

        @Override
        public void onComplete() {
            synchronized (lock) {
                pendingCount--;
                if (pendingCount <= 0) {
                    StringUtils.notifyWaiters(lock);
                }
            }
        }

        @Override
        public void onError(Exception ex) {
            synchronized (lock) {
                error = ex;
            }
        }

        @Override
        public void onFatalError(Exception ex) {
            synchronized (lock) {
                error = ex;
            }
        }
    }

    // Exceptions
    final class ServerBusyException extends InvalidSessionException {

        /**
         * A 503 session error that carries a retry delay; handleConnectionError returns true for
         * it.
         */
        public ServerBusyException(String code, String message) {
            super(code, message);
        }
    }
}
