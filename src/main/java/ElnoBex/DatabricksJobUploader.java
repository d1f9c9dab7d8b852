/*
 * Runs Python work on a Databricks cluster through its REST API: text is written to a local temp
 * file, uploaded to DBFS under /FileStore/shared_uploads/<user>, submitted as a one-off Python run
 * on the cluster named by the HTTPPath property, and polled until it ends. Each HTTP call builds
 * its headers from the connection context settings and sends the connection password as a bearer
 * token. open must run before write, closeFile before uploadFile, and open before a submitJob
 * without a Python file, because open sets the local and DBFS paths the later calls read.
 * createTable drives the whole sequence to append a CSV file to a table, then removes both copies
 * of its script.
 */
package ElnoBex;

import java.io.RandomAccessFile;
import java.util.ArrayList;

class DatabricksJobUploader {
    /**
     * Values getRunState returns; the polling loops in createTable and runJob keep waiting only
     * while the value equals STATE_RUNNING.
     */
    public static int STATE_PENDING = 0;
    public static int STATE_RUNNING = 2;
    public static int STATE_SUCCESS = 1;
    private ConnectionContext config;
    private ConnectionProperties connection;
    /**
     * Set by open: the bare name, its location in the temp directory, and the DBFS target inside
     * the user's shared uploads folder.
     */
    private String fileName;
    private String localPath;
    private String dbfsPath;
    private RandomAccessFile localFile;
    /**
     * Byte count of everything written since the last open, as encoded by StringUtils.toBytes.
     */
    private long bytesWritten;
    /**
     * Cached by getClusterId after the first successful lookup; empty until then.
     */
    private String clusterId;

    DatabricksJobUploader(ConnectionContext conn, ConnectionProperties connection) {
        this.config = conn;
        this.connection = connection;
        this.bytesWritten = 0;
    }

    /**
     * Creates the per-user DBFS folder that open places uploads in, so it belongs before
     * uploadFile. Any failure is rethrown as a plain Exception carrying only the described cause.
     */
    public static void createDirectory(ConnectionProperties connection, ConnectionContext config) throws Exception {


        // Create directory
        JsonObject headers = JsonFactory.create();
        ConnectionStringParser.applySettings(headers, config);

        HttpRequest request = new HttpRequest(headers, config.getLogSink());
        request.setName("DatabricksClusterApi");
        request.setUrl("https://" + connection.server + "/api/2.0/dbfs/mkdirs");
        request.setAuthorization("Bearer " + connection.password);
        request.setContentType("application/json");

        HttpCall httpCall = new HttpCall(request, true);

        try {
            httpCall.setBody("{\"path\":\"/FileStore/shared_uploads/" + connection.user + "\"}");
            httpCall.execute();
        } catch (Exception e) {
            throw new Exception(StringUtils.format("Failed to call the mkdirs api, error message: {0}",
                    StringUtils.describe(e)));
        }

    }

    /**
     * Turns SQL text into one line of Python; for example SELECT 'a' becomes spark.sql("SELECT
     * \'a\'"); followed by a newline.
     */
    public static String wrapSql(String rawSql) {
        return "spark.sql(\"" + escapePythonString(rawSql) + "\");\n";
    }

    /**
     * Escapes backslash, both quote kinds, CR and LF character by character, so the result fits
     * inside a single- or double-quoted Python literal without ending it early.
     */
    private static String escapePythonString(String value) {
        // A null input produces the text null rather than throwing.
        if (value == null) return String.valueOf(value);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns true only when DBFS reports is_dir true for the path, so an existing plain file
     * gives false just like a missing path.
     */
    public static boolean pathExists(ConnectionProperties connection, ConnectionContext config, String path) throws Exception {
        // Get file status in DBFS
        JsonObject headers = JsonFactory.create();
        ConnectionStringParser.applySettings(headers, config);

        HttpRequest request = new HttpRequest(headers, config.getLogSink());
        request.setName("DatabricksClusterApi");
        request.setUrl("https://" + connection.server + "/api/2.0/dbfs/get-status?path=" + path);
        request.setAuthorization("Bearer " + connection.password);

        HttpCall httpCall = new HttpCall(request, true);

        ResponseReader resReader = new ResponseReader();
        boolean result = false;
        Exception ebCall = null;
        try {
            String res = resReader.readResponse(httpCall);
            JsonParser parser = new JsonParser(new ParserFactory().create());
            parser.parse(res, "/json");
            // Only the first parsed result is read; an empty result leaves the answer false.
            ArrayList items = parser.getResults();
            for (int i = 0; i < items.size(); i++) {
                JsonObject item = (JsonObject) items.get(i);
                result = StringUtils.parseBoolean(item.getString("is_dir"), false);
                break;
            }

        } catch (Exception e) {
            // On failure the last response body is parsed for its error_code;
            // RESOURCE_DOES_NOT_EXIST is treated as an ordinary false answer, and any other code,
            // or none, is rethrown with the raw response.
            String res = resReader.getLastResponse();

            JsonParser parser = new JsonParser(new ParserFactory().create());
            parser.parse(res, "/json");
            ArrayList items = parser.getResults();

            String error_code = "";
            for (int i = 0; i < items.size(); i++) {
                JsonObject item = (JsonObject) items.get(i);
                error_code = item.getString("error_code");
                break;
            }

            if (!StringUtils.equalsIgnoreCase(error_code, "RESOURCE_DOES_NOT_EXIST")) {
                throw new Exception(StringUtils.format("Failed to check the dir status, path: {0}, error message: {1}, raw response: {2}",
                        new String[]{path,
                        StringUtils.describe(e),
                        res}));
            }

            result = false;
        }

        return result;
    }

    /**
     * Example: user u and name job.py give the local file job.py in the temp directory and the
     * DBFS path /FileStore/shared_uploads/u/job.py.
     */
    public void open(String fileName) throws Exception {
        this.fileName = fileName;
        this.localPath = StringUtils.combinePath(StringUtils.tempDirectory(), this.fileName);
        this.dbfsPath = "/FileStore/shared_uploads/" + this.connection.user + "/" + fileName;

        // Any existing file's contents are discarded, and bytesWritten starts from zero.
        localFile = new RandomAccessFile(localPath, "rw");
        localFile.setLength(0);
        bytesWritten = localFile.length();
    }

    /**
     * Appends at the current file position and adds the encoded byte length to bytesWritten;
     * localFile is null until open has run.
     */
    public void write(String content) throws Exception {
        byte[] buff = StringUtils.toBytes(content);
        bytesWritten += buff.length;
        localFile.write(buff);
    }

    /**
     * Releases the local handle; write fails after this until open is called again.
     */
    public void closeFile() throws Exception {
        localFile.close();
    }

    /**
     * Sends the local file as the multipart contents field with the DBFS path as a form parameter.
     * Returns true whenever it returns, because every failure path throws. addSlashPrefix only
     * sets the request's API version to 2.
     */
    public boolean uploadFile(boolean addSlashPrefix) throws Exception {
       JsonObject headers = JsonFactory.create();
       ConnectionStringParser.applySettings(headers, config);

        HttpRequest request = new HttpRequest(headers, config.getLogSink());
        request.setName("DatabricksClusterApi");
        if (addSlashPrefix) {
            request.setApiVersion("2");
        }
        request.setUrl("https://" + connection.server + "/api/2.0/dbfs/put");
        request.setAuthorization("Bearer " + connection.password);
        request.setContentType("multipart/form-data");
        request.setAccept("*/*");
        request.addHeader("Accept-Encoding", "gzip, deflate, br");
        request.addHeader("Connection", "keepalive");

        HttpCall httpCall = new HttpCall(request, true);

        httpCall.addParameter("path", this.dbfsPath);
        httpCall.addFile("contents", this.localPath);

        Exception ebCall = null;
        // The policy wait is replaced by a positive retry-after value from the error, and that
        // replacement carries over to later retries.
        int millisecs = RetryPolicy.getRetryWait(config);
        int maxRetry = RetryPolicy.getMaxAttempts(config);
        int retryCount=0;
        // A retry happens only when the error, or something in its cause chain, is a
        // InvalidSessionException. Other errors are thrown at once. retryCount counts sends, so with
        // maxRetry 3 failures 1 to 3 wait and retry, and the 4th send's failure is thrown.
        while(true) {
            // Reset on each pass so a retryable error from an earlier send is not reused.
            InvalidSessionException lastRetry = null;
            try {
                retryCount++;
                httpCall.send();
            } catch (FeedException fe) {
                // check for a retryable error

                if (fe instanceof InvalidSessionException)
                    lastRetry = (InvalidSessionException)fe;
                else if (StringUtils.hasCause(fe, InvalidSessionException.class)) {
                    // Walks the cause chain to the first InvalidSessionException so its
                    // retry-after value can be used.
                    Throwable curr = fe.getCause();
                    while (curr != null) {
                        if (curr instanceof InvalidSessionException) {
                            lastRetry = (InvalidSessionException)curr;
                            break;
                        }
                        curr = curr.getCause();
                    }
                } // caused by a retryable exception

                if (lastRetry == null)
                    throw fe;
                else if (retryCount <= maxRetry) {
                    if (lastRetry.getRetryAfter() > 0) millisecs = lastRetry.getRetryAfter();
                    // just a retry error, wait before taking action
                    log(1, MessageFormatter.format("Retrying the request attempt number [{0}] after finding error: {1}",
                            retryCount, StringUtils.describe(lastRetry)));
                    // An interrupt during the wait is swallowed and the retry goes ahead.
                    try { Thread.sleep(millisecs); } catch(InterruptedException ie){}
                    // just try again...
                    continue;
                }
                else ebCall = lastRetry;
            } catch (Exception e) {
                // Errors that are not FeedExceptions are never retried.
                ebCall = e;
            }
            if (ebCall != null)
                throw ebCall;
            else
                break;
        }

        return ebCall == null;
    }

    /**
     * Deletes the uploaded DBFS path recursively. Errors are only logged, so when createTable
     * calls this in its finally block a cleanup failure does not replace the job's own exception.
     */
    public void deleteRemoteFile() {
        try {
            JsonObject headers = JsonFactory.create();
            ConnectionStringParser.applySettings(headers, config);
            HttpRequest request = new HttpRequest(headers, config.getLogSink());
            request.setName("DatabricksClusterApi");
            request.setUrl("https://" + connection.server + "/api/2.0/dbfs/delete");
            request.setAuthorization("Bearer " + connection.password);
            request.setContentType("application/json");
            request.setAccept("*/*");
            request.addHeader("Accept-Encoding", "gzip, deflate, br");

            HttpCall httpCall = new HttpCall(request, true);

            httpCall.setBody("{\"path\":\"" + this.dbfsPath + "\",\"recursive\":true}");
            httpCall.execute();
        } catch (Exception e) {
            this.log(3, StringUtils.format("Failed to delete upload file, error message: {0}",
                    StringUtils.describe(e)));
        }
    }

    public void deleteLocalFile() {
        StringUtils.deleteFile(this.localPath);
    }

    /**
     * Generates a PySpark script that reads the CSV at remotePath with the schema lines from
     * ss.structFields, a header row, multiline records and backtick as the quote character, then
     * appends the rows to the table in Delta or Hive format. The script goes through a separate
     * uploader, so this instance's open file and paths are left alone.
     */
    public void createTable(DatabricksDataContext.TableInfo ti, String remotePath, String fileName, DatabricksDataContext.SchemaSpec ss, boolean useDeltaLake) throws Exception {
        String tableName = ti.getQualifiedName();

        DatabricksJobUploader csvImport = new DatabricksJobUploader(config, connection);
        csvImport.open(fileName);
        String format = useDeltaLake ? "delta" : "hive";
        csvImport.write("from pyspark.sql.types import ByteType, ShortType, IntegerType, LongType, FloatType, DoubleType, DecimalType, StringType, BinaryType, BooleanType, TimestampType, DateType, ArrayType, MapType, StructType, StructField\n");
        csvImport.write("custom_schema = StructType([\n");
        for(String field : ss.structFields) {
            csvImport.write("  " + field + ",\n");
        }

        csvImport.write("])\n");
        csvImport.write("df = spark.read.format(\"csv\").schema(custom_schema).option(\"multiline\", True).option(\"header\", True).option(\"quote\", \"`\").load('" + escapePythonString(remotePath) + "')\n");
        // Each binary column adds a cast between df and the write on the same line; column img
        // yields df.withColumn("img", df["img"].cast("Binary")).write.mode("append")... ending in
        // saveAsTable.
        csvImport.write("df");

        // add line in case we need to change the data type of any binary columns
        for(String col : ss.binaryColumns){
            String escapedCol = escapePythonString(col);
            csvImport.write(StringUtils.format(".withColumn(\"{0}\", df[\"{1}\"].cast(\"Binary\"))", new String[]{escapedCol, escapedCol}));
        }

        csvImport.write(".write.mode(\"append\").format(\"" + format + "\").saveAsTable(\"" + escapePythonString(tableName) + "\")\n");
        csvImport.closeFile();

        // get cluster id
        String clusterId = csvImport.getClusterId();

        // The script is removed locally and from DBFS whether the upload, submission or run
        // succeeds or throws.
        try {
            log(3, "Begin to upload python scripts, file name: " + csvImport.getFileName());
            csvImport.uploadFile(false);
            log(3, "Upload completed");

            // a null python file runs the uploaded script
            String runId = csvImport.submitJob(clusterId, null);

            // Polls once a second; getRunState throws on a failed run, so the loop ends only with
            // STATE_SUCCESS or an exception.
            do {
                Thread.sleep(1000);
            } while (csvImport.getRunState(runId) == DatabricksJobUploader.STATE_RUNNING);
        } finally {
            csvImport.deleteLocalFile();
            csvImport.deleteRemoteFile();
        }
    }

    /**
     * Runs a DBFS Python file on the cluster from HTTPPath and blocks until it ends; an empty
     * pythonFile falls back to the path set by open.
     */
    public void runJob(String pythonFile) throws Exception {
        String runId = submitJob(getClusterId(), pythonFile);
        do {
            Thread.sleep(1000);
        } while (getRunState(runId) == DatabricksJobUploader.STATE_RUNNING);
    }

    /**
     * Takes the last slash-separated part of the HTTPPath property, e.g.
     * sql/protocolv1/o/123/0123-abc gives 0123-abc. String.split drops trailing empty parts, so a
     * trailing slash yields the segment before it.
     */
    public String getClusterId() throws Exception {
        if(StringUtils.isEmpty(this.clusterId)) {
            String httpPath = this.config.getProperty("HTTPPath");
            String[] parts = httpPath.split("/");
            this.clusterId = parts[parts.length - 1];
            // An empty HTTPPath yields an empty id and this exception.
            if(StringUtils.isEmpty(this.clusterId)) {
                throw new Exception("Failed to get cluster id, HttpPath: " + httpPath);
            }
        }
        return this.clusterId;
    }

    /**
     * Submits a one-off spark_python_task on the existing cluster and returns run_id from the
     * first parsed result. Any error, including a missing run_id, is rethrown with the raw
     * response, which is null when the call itself failed.
     */
    public String submitJob(String clusterId, String pythonFile) throws Exception {
        JsonObject headers = JsonFactory.create();
        ConnectionStringParser.applySettings(headers, config);

        HttpRequest request = new HttpRequest(headers, config.getLogSink());
        request.setName("DatabricksClusterApi");
        request.setUrl("https://" + connection.server + "/api/2.0/jobs/runs/submit");
        request.setAuthorization("Bearer " + connection.password);
        request.setContentType("application/json");

        HttpCall httpCall = new HttpCall(request, true);

        // An empty or null pythonFile means the script set up by open; the dbfs: prefix is added
        // in both cases, so pythonFile is given without a scheme.
        String filename =  StringUtils.isEmpty(pythonFile) ? this.dbfsPath : pythonFile;
        httpCall.setBody("{\"run_name\":\"Acme Databricks Batch Job\",\"existing_cluster_id\":\"" +
                clusterId +
                "\",\"spark_python_task\":{\"python_file\":\"dbfs:" + filename + "\"}}");

        ResponseReader resReader = new ResponseReader();
        String runId = null;
        String res = null;
        try {
            res = resReader.execute(httpCall);
            JsonParser parser = new JsonParser(new ParserFactory().create());
            parser.parse(res, "/json");
            ArrayList items = parser.getResults();

            for (int i = 0; i < items.size(); i++) {
                JsonObject item = (JsonObject) items.get(i);
                runId = item.getString("run_id");
                break;
            }

            if (StringUtils.isEmpty(runId)) {
                throw new Exception("Cannot get job id from response message, cluster id: " + clusterId);
            }
        } catch (Exception e) {
            throw new Exception(StringUtils.format("Failed to run job, error message: {0}, raw response: {1}",
                    new String[]{StringUtils.describe(e),
                    res}));
        }

        return runId;
    }

    // Read the run state; returns STATE_SUCCESS or STATE_RUNNING, throws if the run failed
    public int getRunState(String jobId) throws Exception {
        JsonObject headers = JsonFactory.create();
        ConnectionStringParser.applySettings(headers, config);

        HttpRequest request = new HttpRequest(headers, config.getLogSink());
        request.setName("DatabricksClusterApi");
        request.setUrl("https://" + connection.server + "/api/2.0/jobs/runs/get?run_id=" + jobId);
        request.setAuthorization("Bearer " + connection.password);
        request.setContentType("application/json");

        HttpCall httpCall = new HttpCall(request, true);

        ResponseReader reader = new ResponseReader();
        this.log(3, "Begin to check job state, run id: " + jobId);
        String res = reader.readResponse(httpCall);

        JsonParser parser = new JsonParser(new ParserFactory().create());
        parser.parse(res, "/json");
        ArrayList items = parser.getResults();
        String lifeCycleState = null;
        String resultState = null;
        String stateMessage = null;

        // Only the first result is read, using the state_ keys for the life cycle, result and
        // message.
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = (JsonObject) items.get(i);
            lifeCycleState = item.getString("state_life_cycle_state");
            resultState = item.getString("state_result_state");
            stateMessage = item.getString("state_state_message");
            break;
        }

        if (StringUtils.isEmpty(lifeCycleState)) {
            throw new Exception("Cannot get life cycle state from response, job id: " + jobId);
        }
        boolean setError = false;

        // TERMINATED with SUCCESS is the only success. TIMEDOUT throws InvalidSessionException,
        // the type uploadFile treats as retryable; any other result state, and the SKIPPED or
        // INTERNAL_ERROR life cycles, throw with the state message.
        if (StringUtils.equalsIgnoreCase(lifeCycleState, "TERMINATED")) {
            // check the result state
            if (StringUtils.equalsIgnoreCase(resultState, "SUCCESS")) {
                return DatabricksJobUploader.STATE_SUCCESS;
            } else if (StringUtils.equalsIgnoreCase(resultState, "TIMEDOUT")) {
                throw new InvalidSessionException("[DatabricksApiUtils]", "The run was stopped after reaching the timeout.");
            } else {
                // fail
                setError = true;
            }

        } else if (StringUtils.equalsIgnoreCase(lifeCycleState, "SKIPPED") ||
                StringUtils.equalsIgnoreCase(lifeCycleState, "INTERNAL_ERROR")) {
            setError = true;
        } else {
            // Any other life-cycle value counts as still running, so callers keep polling.
            return DatabricksJobUploader.STATE_RUNNING;
        }

        if (setError) {
            // An empty message is replaced with a pointer to the cluster's driver logs.
            if (StringUtils.isEmpty(stateMessage)) {
                stateMessage = "The state message is empty, please login to Databricks and go to [Side bar] -> [Compute] -> [your_cluster] -> [Driver Logs] to view the error details.";
            }
            throw new Exception(StringUtils.format("Failed to run job, job id: {0}, error message: {1}, raw response: {2}",
                    new String[]{jobId, stateMessage,
                    res}));
        }

        return DatabricksJobUploader.STATE_SUCCESS;
    }

    private void log(int level, String msg) {
        // Messages are dropped when there is no log sink.
        if (this.config.getLogSink() != null) {
            this.config.getLogSink().log(level, "[DatabricksApiUtils] ", msg);
        }
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getDbfsPath() {
        return this.dbfsPath;
    }

    public long getBytesWritten() {
        return this.bytesWritten;
    }
}
