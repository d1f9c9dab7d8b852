// Stand-in for the Databricks workspace REST API 2.0 beside the SQL endpoint (any Host, paths
// /api/2.0/...): DBFS (dbfs/mkdirs, get-status, put as multipart or JSON with base64 contents,
// delete) on the local folder <standin dir>/dbfs; the token API (token/create, token/delete), whose
// tokens StandIn's token check accepts until deleted or expired; and a plain Jobs API (jobs/runs/
// submit, runs/get) that records each run with a copy of its script (kept in <standin dir>/jobs)
// and answers PENDING, RUNNING, then TERMINATED/SUCCESS on successive polls. It runs no Python.
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

/**
 * Serves the DBFS, token and Jobs routes that the constructor registers with StandIn. Each handler
 * first checks the caller through StandIn's token set, or through an Azure AD token whose audience
 * is the Databricks application. Each keeps what it receives (uploaded files, created tokens,
 * submitted runs) in memory so tests can read it back through the public accessors.
 */
public final class Workspace {
    /** The Azure Databricks first-party application: the audience of Azure AD tokens the workspace takes. */
    public static final String DATABRICKS_APP = "2ff814a6-3304-4ab8-85cb-cd0e6f879c1d";
    /** The JSON form of put takes at most 1 MB of contents. */
    private static final int MAX_JSON_PUT = 1 << 20;

    /** A file as it was put (to DBFS, a blob or an object). */
    public record Stored(String path, byte[] content) {
        public String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /** A token made by token/create. */
    public record Token(String id, String value, String comment, long creationTime, long expiryTime) {
    }

    /** A submitted run: its script as it was in DBFS at submit (null when the file was missing). */
    public static final class Run {
        public final long runId;
        public final String runName;
        public final String clusterId;
        public final String pythonFile;
        public final String script;
        public final long startTime = System.currentTimeMillis();
        final AtomicInteger polls = new AtomicInteger();

        Run(long runId, String runName, String clusterId, String pythonFile, String script) {
            this.runId = runId;
            this.runName = runName;
            this.clusterId = clusterId;
            this.pythonFile = pythonFile;
            this.script = script;
        }
    }

    private final StandIn standIn;
    private final AzureAd azureAd;
    private final Path dbfs;
    private final Path jobs;
    private final List<Stored> uploads = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final List<Token> created = Collections.synchronizedList(new ArrayList<>());
    private final Map<Long, Run> runs = new ConcurrentHashMap<>();
    private final AtomicLong nextRunId = new AtomicLong(1);

    Workspace(StandIn standIn, Path dir, AzureAd azureAd) throws IOException {
        this.standIn = standIn;
        this.azureAd = azureAd;
        this.dbfs = Files.createDirectories(dir.resolve("dbfs"));
        this.jobs = Files.createDirectories(dir.resolve("jobs"));
        standIn.route(null, "/api/2.0/dbfs/", Rest.wrap(this::dbfs));
        standIn.route(null, "/api/2.0/token/", Rest.wrap(this::token));
        standIn.route(null, "/api/2.0/jobs/runs/", Rest.wrap(this::jobs));
    }

    /** The local folder holding DBFS. */
    public Path dbfsRoot() {
        return dbfs;
    }

    /** Every file put to DBFS, in order, deleted ones included. */
    public List<Stored> uploads() {
        return new ArrayList<>(uploads);
    }

    /** Every token created, deleted ones included (StandIn.tokens() holds the live ones). */
    public List<Token> createdTokens() {
        return new ArrayList<>(created);
    }

    public List<Run> runs() {
        List<Run> l = new ArrayList<>(runs.values());
        l.sort(Comparator.comparingLong(r -> r.runId));
        return l;
    }

    private boolean authorized(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        int status = standIn.authorize(auth);
        // Azure AD tokens for the Azure Databricks application are taken as well.
        if (status == 403 && auth.regionMatches(true, 0, "Bearer ", 0, 7)
                && DATABRICKS_APP.equals(azureAd.audienceOf(auth.substring(7).trim()))) {
            status = 200;
        }
        if (status != 200) {
            Rest.error(ex, status, String.valueOf(status), status == 401 ? "Unauthorized" : "Invalid access token.");
        }
        return status == 200;
    }

    /** True when the request has the given method and path. */
    private static boolean is(HttpExchange ex, String method, String path) {
        return method.equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().equals(path);
    }

    // ---- DBFS ----

    private void dbfs(HttpExchange ex) throws Exception {
        if (!authorized(ex)) {
            return;
        }
        try {
            if (is(ex, "POST", "/api/2.0/dbfs/mkdirs")) {
                Path p = dbfsPath(ex, (String) Rest.jsonBody(Rest.body(ex)).get("path"));
                if (p != null) {
                    try {
                        Files.createDirectories(p);
                    } catch (FileAlreadyExistsException e) {
                        Rest.error(ex, 400, "RESOURCE_ALREADY_EXISTS", "A file or directory already exists at the input path " + e.getFile() + ".");
                        return;
                    }
                    Rest.json(ex, 200, Rest.obj());
                }
            } else if (is(ex, "GET", "/api/2.0/dbfs/get-status")) {
                String path = Rest.query(ex).get("path");
                Path p = dbfsPath(ex, path);
                if (p == null) {
                    return;
                }
                if (!Files.exists(p)) {
                    Rest.error(ex, 404, "RESOURCE_DOES_NOT_EXIST", "No file or directory exists on path " + path + ".");
                    return;
                }
                boolean dir = Files.isDirectory(p);
                Rest.json(ex, 200, Rest.obj("path", "/" + dbfs.relativize(p).toString().replace('\\', '/'), "is_dir", dir,
                        "file_size", dir ? 0L : Files.size(p), "modification_time", Files.getLastModifiedTime(p).toMillis()));
            } else if (is(ex, "POST", "/api/2.0/dbfs/put")) {
                put(ex);
            } else if (is(ex, "POST", "/api/2.0/dbfs/delete")) {
                Map<String, Object> body = Rest.jsonBody(Rest.body(ex));
                Path p = dbfsPath(ex, (String) body.get("path"));
                if (p == null) {
                    return;
                }
                if (Files.isDirectory(p)) {
                    boolean empty;
                    try (Stream<Path> s = Files.list(p)) {
                        empty = s.findAny().isEmpty();
                    }
                    if (!empty && !Boolean.TRUE.equals(body.get("recursive"))) {
                        Rest.error(ex, 400, "IO_ERROR", "Directory " + body.get("path") + " is not empty; set recursive to delete it.");
                        return;
                    }
                    try (Stream<Path> s = Files.walk(p)) {
                        for (Path q : s.sorted(Comparator.reverseOrder()).toList()) {
                            Files.delete(q);
                        }
                    }
                } else {
                    Files.deleteIfExists(p);
                }
                Rest.json(ex, 200, Rest.obj());
            } else {
                Rest.error(ex, 404, "ENDPOINT_NOT_FOUND", "No API found for '" + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + "'");
            }
        } catch (IllegalArgumentException e) {
            Rest.error(ex, 400, "MALFORMED_REQUEST", e.getMessage());
        }
    }

    /** put: multipart fields path, contents (a file part), overwrite; or JSON path, contents (base64), overwrite. */
    private void put(HttpExchange ex) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] raw = Rest.body(ex);
        String path;
        byte[] contents;
        boolean overwrite;
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Map<String, byte[]> parts = Rest.multipart(type, raw);
            path = parts.containsKey("path") ? new String(parts.get("path"), StandardCharsets.UTF_8) : null;
            contents = parts.get("contents");
            overwrite = parts.containsKey("overwrite") && new String(parts.get("overwrite"), StandardCharsets.UTF_8).trim().equalsIgnoreCase("true");
        } else {
            Map<String, Object> body = Rest.jsonBody(raw);
            path = (String) body.get("path");
            contents = body.get("contents") == null ? null : Base64.getDecoder().decode((String) body.get("contents"));
            overwrite = Boolean.TRUE.equals(body.get("overwrite"));
            if (contents != null && contents.length > MAX_JSON_PUT) {
                Rest.error(ex, 400, "MAX_BLOCK_SIZE_EXCEEDED", "The contents of a put without a file part may not exceed 1 MB.");
                return;
            }
        }
        Path p = dbfsPath(ex, path);
        if (p == null) {
            return;
        }
        if (contents == null) {
            Rest.error(ex, 400, "INVALID_PARAMETER_VALUE", "Missing the contents of " + path + ".");
            return;
        }
        if (Files.isDirectory(p) || (Files.exists(p) && !overwrite)) {
            Rest.error(ex, 400, "RESOURCE_ALREADY_EXISTS", "A file or directory already exists at the input path " + path + ".");
            return;
        }
        Files.createDirectories(p.getParent());
        Files.write(p, contents);
        uploads.add(new Stored(path.replaceFirst("^dbfs:", ""), contents));
        Rest.json(ex, 200, Rest.obj());
    }

    /** The local file of a DBFS path ("/a/b" or "dbfs:/a/b"), or null after answering 400. */
    private Path dbfsPath(HttpExchange ex, String path) throws IOException {
        String p = path == null ? null : path.replaceFirst("^dbfs:", "");
        Path local = p != null && p.startsWith("/") ? Rest.inside(dbfs, p) : null;
        if (local == null) {
            Rest.error(ex, 400, "INVALID_PARAMETER_VALUE", path == null ? "Missing the path." : "Path must be absolute: " + path);
        }
        return local;
    }

    // ---- token API ----

    private void token(HttpExchange ex) throws Exception {
        if (!authorized(ex)) {
            return;
        }
        try {
            if (is(ex, "POST", "/api/2.0/token/create")) {
                String mgmt = ex.getRequestHeaders().getFirst("X-Databricks-Azure-SP-Management-Token");
                if (mgmt != null) {
                    // A service principal outside the workspace: the management token and the workspace resource id.
                    if (!AzureAd.MANAGEMENT.equals(azureAd.audienceOf(mgmt))) {
                        Rest.error(ex, 403, "PERMISSION_DENIED", "Invalid Azure management token.");
                        return;
                    }
                    String resource = ex.getRequestHeaders().getFirst("X-Databricks-Azure-Workspace-Resource-Id");
                    if (resource == null || !resource.matches("/subscriptions/[^/]+/resourceGroups/[^/]+/providers/Microsoft\\.Databricks/workspaces/[^/]+")) {
                        Rest.error(ex, 400, "INVALID_PARAMETER_VALUE", "Invalid X-Databricks-Azure-Workspace-Resource-Id: " + resource);
                        return;
                    }
                }
                Map<String, Object> body = Rest.jsonBody(Rest.body(ex));
                long lifetime = body.get("lifetime_seconds") instanceof Number n ? n.longValue() : -1;
                long now = System.currentTimeMillis();
                Token t = new Token(Rest.randomToken("", 32), Rest.randomToken("dapi", 16),
                        body.get("comment") == null ? "" : body.get("comment").toString(), now, lifetime > 0 ? now + lifetime * 1000 : -1);
                tokens.put(t.id(), t);
                created.add(t);
                standIn.tokens().add(t.value());
                if (lifetime > 0) {
                    CompletableFuture.delayedExecutor(lifetime, TimeUnit.SECONDS).execute(() -> revoke(t.id()));
                }
                Rest.json(ex, 200, Rest.obj("token_value", t.value(), "token_info", Rest.obj("token_id", t.id(),
                        "creation_time", t.creationTime(), "expiry_time", t.expiryTime(), "comment", t.comment())));
            } else if (is(ex, "POST", "/api/2.0/token/delete")) {
                Object id = Rest.jsonBody(Rest.body(ex)).get("token_id");
                if (id == null || !revoke(id.toString())) {
                    Rest.error(ex, 400, "RESOURCE_DOES_NOT_EXIST", "Token with ID " + id + " does not exist.");
                    return;
                }
                Rest.json(ex, 200, Rest.obj());
            } else {
                Rest.error(ex, 404, "ENDPOINT_NOT_FOUND", "No API found for '" + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + "'");
            }
        } catch (IllegalArgumentException e) {
            Rest.error(ex, 400, "MALFORMED_REQUEST", e.getMessage());
        }
    }

    private boolean revoke(String id) {
        Token t = tokens.remove(id);
        if (t != null) {
            standIn.tokens().remove(t.value());
        }
        return t != null;
    }

    // ---- Jobs ----

    @SuppressWarnings("unchecked")
    private void jobs(HttpExchange ex) throws Exception {
        if (!authorized(ex)) {
            return;
        }
        try {
            if (is(ex, "POST", "/api/2.0/jobs/runs/submit")) {
                Map<String, Object> body = Rest.jsonBody(Rest.body(ex));
                Object cluster = body.get("existing_cluster_id");
                Object task = body.get("spark_python_task");
                // Only existing_cluster_id is taken here. The Jobs API also accepts a new_cluster
                // spec in its place, which this stub answers with 400.
                if (cluster == null || cluster.toString().isEmpty()) {
                    Rest.error(ex, 400, "INVALID_PARAMETER_VALUE", "One of new_cluster or existing_cluster_id must be specified.");
                    return;
                }
                // Only spark_python_task runs are accepted. The Jobs API also takes notebook, JAR
                // and other task kinds, which this stub rejects with 400.
                if (!(task instanceof Map) || ((Map<String, Object>) task).get("python_file") == null) {
                    Rest.error(ex, 400, "INVALID_PARAMETER_VALUE", "A spark_python_task with a python_file must be specified.");
                    return;
                }
                String file = ((Map<String, Object>) task).get("python_file").toString();
                Path local = file.startsWith("dbfs:/") ? Rest.inside(dbfs, file.substring(5)) : null;
                String script = local != null && Files.isRegularFile(local) ? Files.readString(local) : null;
                Run run = new Run(nextRunId.getAndIncrement(), String.valueOf(body.get("run_name")), cluster.toString(), file, script);
                if (script != null) {
                    Files.writeString(jobs.resolve("run-" + run.runId + ".py"), script);
                }
                runs.put(run.runId, run);
                Rest.json(ex, 200, Rest.obj("run_id", run.runId));
            } else if (is(ex, "GET", "/api/2.0/jobs/runs/get")) {
                String id = Rest.query(ex).get("run_id");
                Run run = id != null && id.matches("\\d{1,18}") ? runs.get(Long.parseLong(id)) : null;
                if (run == null) {
                    Rest.error(ex, 400, "INVALID_PARAMETER_VALUE", "Run " + id + " does not exist.");
                    return;
                }
                // From the third poll on, a run whose script was not found at submit (missing
                // file, or a path not under dbfs:/) reports FAILED. This is the only failure this
                // stub gives. A script that would fail when run still reports SUCCESS, since
                // nothing is executed.
                int poll = run.polls.getAndIncrement();
                Rest.Json state = poll == 0 ? Rest.obj("life_cycle_state", "PENDING", "state_message", "Waiting for cluster")
                        : poll == 1 ? Rest.obj("life_cycle_state", "RUNNING", "state_message", "In run")
                        : run.script != null ? Rest.obj("life_cycle_state", "TERMINATED", "result_state", "SUCCESS", "state_message", "")
                        : Rest.obj("life_cycle_state", "TERMINATED", "result_state", "FAILED",
                                "state_message", "Cannot read the python file " + run.pythonFile + ": no such file.");
                Rest.json(ex, 200, Rest.obj("job_id", run.runId, "run_id", run.runId, "number_in_job", 1, "run_name", run.runName,
                        "state", state, "task", Rest.obj("spark_python_task", Rest.obj("python_file", run.pythonFile)),
                        "cluster_spec", Rest.obj("existing_cluster_id", run.clusterId), "start_time", run.startTime,
                        "run_type", "SUBMIT_RUN"));
            } else {
                Rest.error(ex, 404, "ENDPOINT_NOT_FOUND", "No API found for '" + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + "'");
            }
        } catch (IllegalArgumentException e) {
            Rest.error(ex, 400, "MALFORMED_REQUEST", e.getMessage());
        }
    }
}
