// Stand-in for Azure Blob storage at <account>.blob.core.windows.net (-Dstandin.storageAccount,
// default standinaccount; account key -Dstandin.storageKey, base64). Every request must carry a
// Shared Key Authorization that matches the documented string to sign (service version 2015-02-21
// and later: an empty Content-Length for 0). Then: Put Blob (BlockBlob), Put Block (blocks kept in
// memory), Put Block List (the listed blocks committed, in order, to the local file
// <standin dir>/blob/<account>/<container>/<blob>), Get Blob and Delete Blob. Every container is
// taken to exist.
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AzureBlob {
    static final String DEFAULT_KEY = Base64.getEncoder().encodeToString("standin-storage-account-key".getBytes(StandardCharsets.UTF_8));

    private final String account = System.getProperty("standin.storageAccount", "standinaccount");
    private final byte[] key = Base64.getDecoder().decode(System.getProperty("standin.storageKey", DEFAULT_KEY));
    private final Path root;
    /** Uncommitted and committed blocks by container/blob, then block id. */
    private final Map<String, Map<String, byte[]>> uncommitted = new ConcurrentHashMap<>();
    private final Map<String, Map<String, byte[]>> committed = new ConcurrentHashMap<>();
    private final List<Workspace.Stored> uploads = Collections.synchronizedList(new ArrayList<>());

    AzureBlob(StandIn standIn, Path dir) {
        root = dir.resolve("blob").resolve(account);
        standIn.route(host(), "/", Rest.wrap(this::handle));
    }

    String host() {
        return account + ".blob.core.windows.net";
    }

    /** The local folder of the account: one folder per container. */
    public Path accountRoot() {
        return root;
    }

    /** Every blob written (Put Blob or Put Block List), as container/blob, in order, deleted ones included. */
    public List<Workspace.Stored> uploads() {
        return new ArrayList<>(uploads);
    }

    private synchronized void handle(HttpExchange ex) throws Exception {
        byte[] body = Rest.body(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("SharedKey ")) {
            error(ex, 403, "NoAuthenticationInformation", "Server failed to authenticate the request. Please refer to the information in the www-authenticate header.", null);
            return;
        }
        String toSign = stringToSign(ex);
        String expected = "SharedKey " + account + ":" + Base64.getEncoder().encodeToString(Rest.hmac(key, toSign));
        // A missing or stale Date or x-ms-date header is accepted here, unlike Azure, which
        // requires one and rejects a request whose time is more than 15 minutes off.
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), auth.getBytes(StandardCharsets.UTF_8))) {
            error(ex, 403, "AuthenticationFailed", "Server failed to authenticate the request. Make sure the value of Authorization header is formed correctly including the signature.",
                    "The MAC signature found in the HTTP request '" + auth.substring(auth.indexOf(':') + 1)
                            + "' is not the same as any computed signature. Server used following string to sign: '" + toSign + "'.");
            return;
        }
        Matcher m = Pattern.compile("/([a-z0-9](?:[a-z0-9-]{1,61})[a-z0-9]|\\$root)/(.+)").matcher(ex.getRequestURI().getPath());
        Map<String, String> q = Rest.query(ex);
        String comp = q.get("comp");
        Path file = m.matches() ? Rest.inside(root.resolve(m.group(1)), m.group(2)) : null;
        if (file == null) {
            error(ex, 400, "InvalidUri", "The requested URI does not represent any resource on the server.", null);
            return;
        }
        String blob = m.group(1) + "/" + m.group(2);
        switch (ex.getRequestMethod() + " " + (comp == null ? "" : comp)) {
            case "PUT block" -> {
                String id = q.get("blockid");
                byte[] decoded = decode(id);
                Map<String, byte[]> blocks = uncommitted.computeIfAbsent(blob, k -> new LinkedHashMap<>());
                boolean sameLength = blocks.isEmpty() || blocks.keySet().iterator().next().length() == id.length();
                if (decoded == null || decoded.length > 64 || !sameLength) {
                    error(ex, 400, decoded == null || decoded.length > 64 ? "InvalidQueryParameterValue" : "InvalidBlobOrBlock",
                            "Value for one of the query parameters specified in the request URI is invalid.", null);
                    return;
                }
                // The block is stored without checking it against a Content-MD5 header, which
                // Azure verifies and rejects on a mismatch.
                blocks.put(id, body);
                created(ex, null);
            }
            case "PUT blocklist" -> {
                Map<String, byte[]> pending = uncommitted.getOrDefault(blob, Map.of());
                Map<String, byte[]> done = committed.getOrDefault(blob, Map.of());
                Map<String, byte[]> list = new LinkedHashMap<>();
                Matcher b = Pattern.compile("<(Latest|Committed|Uncommitted)>\\s*([^<]*?)\\s*</\\1>").matcher(new String(body, StandardCharsets.UTF_8));
                while (b.find()) {
                    String id = b.group(2);
                    byte[] data = switch (b.group(1)) {
                        case "Committed" -> done.get(id);
                        case "Uncommitted" -> pending.get(id);
                        default -> pending.containsKey(id) ? pending.get(id) : done.get(id);
                    };
                    if (data == null) {
                        error(ex, 400, "InvalidBlockList", "The specified block list is invalid.", null);
                        return;
                    }
                    list.put(id, data);
                }
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                for (byte[] data : list.values()) {
                    out.write(data);
                }
                write(blob, file, out.toByteArray());
                committed.put(blob, list);
                created(ex, file);
            }
            case "PUT " -> {
                if (!"BlockBlob".equals(ex.getRequestHeaders().getFirst("x-ms-blob-type"))) {
                    error(ex, 400, "MissingRequiredHeader", "An HTTP header that's mandatory for this request is not specified: x-ms-blob-type.", null);
                    return;
                }
                write(blob, file, body);
                committed.put(blob, new LinkedHashMap<>());
                created(ex, file);
            }
            case "GET ", "HEAD " -> {
                if (!Files.isRegularFile(file)) {
                    error(ex, 404, "BlobNotFound", "The specified blob does not exist.", null);
                    return;
                }
                ex.getResponseHeaders().set("x-ms-blob-type", "BlockBlob");
                // A Range header only enters the signature here: the whole blob is always sent
                // with 200, unlike Azure, which answers 206 with just the requested bytes.
                Rest.send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
            }
            case "DELETE " -> {
                if (!Files.deleteIfExists(file)) {
                    error(ex, 404, "BlobNotFound", "The specified blob does not exist.", null);
                    return;
                }
                committed.remove(blob);
                uncommitted.remove(blob);
                Rest.send(ex, 202, null, null);
            }
            // Any other operation, such as leases or metadata, answers 400 here, though Azure
            // supports them.
            default -> error(ex, 400, "UnsupportedHttpVerb", "The resource doesn't support the specified HTTP verb or query.", null);
        }
    }

    private void write(String blob, Path file, byte[] content) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, content);
        uncommitted.remove(blob);
        uploads.add(new Workspace.Stored(blob, content));
    }

    private static byte[] decode(String id) {
        try {
            return id == null || id.isEmpty() ? null : Base64.getDecoder().decode(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * VERB, Content-Encoding, Content-Language, Content-Length (empty for 0), Content-MD5,
     * Content-Type, Date, If-Modified-Since, If-Match, If-None-Match, If-Unmodified-Since, Range, the
     * x-ms-* headers (lower-case, sorted, "name:value"), then "/account/path" and the query
     * parameters (lower-case names, sorted, "name:value").
     */
    private String stringToSign(HttpExchange ex) {
        StringBuilder sb = new StringBuilder(ex.getRequestMethod()).append('\n');
        for (String h : new String[] {"Content-Encoding", "Content-Language", "Content-Length", "Content-MD5", "Content-Type", "Date",
                "If-Modified-Since", "If-Match", "If-None-Match", "If-Unmodified-Since", "Range"}) {
            String v = ex.getRequestHeaders().getFirst(h);
            sb.append(v == null || (h.equals("Content-Length") && v.equals("0")) ? "" : v).append('\n');
        }
        Map<String, String> msHeaders = new TreeMap<>();
        ex.getRequestHeaders().forEach((name, values) -> {
            if (name.toLowerCase().startsWith("x-ms-")) {
                msHeaders.put(name.toLowerCase(), String.join(",", values).replaceAll("\\s+", " ").trim());
            }
        });
        msHeaders.forEach((k, v) -> sb.append(k).append(':').append(v).append('\n'));
        sb.append('/').append(account).append(ex.getRequestURI().getRawPath());
        Map<String, String> params = new TreeMap<>();
        Rest.query(ex).forEach((k, v) -> params.put(k.toLowerCase(), v));
        params.forEach((k, v) -> sb.append('\n').append(k).append(':').append(v));
        return sb.toString();
    }

    private static void created(HttpExchange ex, Path file) throws Exception {
        if (file != null) {
            ex.getResponseHeaders().set("ETag", "\"0x" + Long.toHexString(Files.getLastModifiedTime(file).toMillis()).toUpperCase() + "\"");
        }
        ex.getResponseHeaders().set("x-ms-request-id", UUID.randomUUID().toString());
        ex.getResponseHeaders().set("x-ms-request-server-encrypted", "true");
        Rest.send(ex, 201, null, null);
    }

    private static void error(HttpExchange ex, int status, String code, String message, String detail) throws Exception {
        String id = UUID.randomUUID().toString();
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "\nRequestId:" + id + "\nTime:" + Instant.now() + "</Message>"
                + (detail == null ? "" : "<AuthenticationErrorDetail>" + detail.replace("&", "&amp;").replace("<", "&lt;") + "</AuthenticationErrorDetail>")
                + "</Error>";
        ex.getResponseHeaders().set("x-ms-error-code", code);
        ex.getResponseHeaders().set("x-ms-request-id", id);
        Rest.send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }
}
