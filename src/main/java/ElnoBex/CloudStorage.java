/*
 * Two object stores share one upload, finishUpload and delete interface, and the create overload
 * called picks the store from the type of its parameters. A caller sends the data in one or more
 * upload calls, then calls finishUpload once; delete stands on its own. The Azure variant counts
 * its blocks under a lock, takes the block uploader's callbacks itself and waits for every block
 * before it commits. The S3 variant keeps every byte in memory and sends one signed request. Both
 * build requests with newRequest, pass failures to reportError and report progress to the listener
 * when one is set.
 */
package ElnoBex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Upload and delete of one object in Azure Blob storage or AWS S3, reported to a
 * TransferListener: onStart/onRequestComplete/onError for each part sent, onComplete once the
 * object is committed or deleted.
 */
public abstract class CloudStorage
{
    /**
     * May stay null: events are then dropped and reportError throws instead.
     */
    protected TransferListener listener;

    /**
     * Azure Blob storage: each upload call is one block (Put Block, through AzureBlobBlockUpload on
     * its task pool), finishUpload commits them as the blob directory/fileName (Put Block List).
     */
    public static CloudStorage create(AzureStorageParams params, ConnectionContext context) throws Exception
    {
        return new AzureBlobStorage(params, context);
    }

    /**
     * AWS S3: the upload calls are gathered, finishUpload sends them as one PUT of the object
     * directory/fileName, signed with Signature Version 4.
     */
    public static CloudStorage create(S3StorageParams params, ConnectionContext context) throws Exception
    {
        return new S3Storage(params, context);
    }

    public void setListener(TransferListener listener)
    {
        this.listener = listener;
    }

    public abstract void upload(InputStream data) throws Exception;

    public abstract void finishUpload() throws Exception;

    public abstract void delete() throws Exception;

    /** A failure goes to the listener; without one it is thrown. */
    protected void reportError(Exception ex) throws Exception
    {
        // With a listener the error is only reported and this returns normally, so callers must
        // return right after calling it, as delete and send do.
        if (listener == null)
            throw ex;
        listener.onError(ex);
    }

    protected static HttpRequest newRequest(ConnectionContext context, String url)
    {
        // Settings come from the connection context, so every request of a store uses the same
        // connection-string options and the same log sink.
        JsonObject settings = JsonFactory.create();
        ConnectionStringParser.applySettings(settings, context);
        HttpRequest request = new HttpRequest(settings, context.getLogSink());
        request.setUrl(url);
        return request;
    }

    /**
     * Acts as its own uploader's listener, so block and whole-upload events pass through it on
     * their way to the TransferListener.
     */
    private static final class AzureBlobStorage extends CloudStorage implements UploadListener
    {
        private final AzureStorageParams params;
        private final ConnectionContext context;
        private final AzureBlobBlockUpload uploader;
        /**
         * Guards blocksPending and blockError, which the uploader's threads change and
         * finishUpload reads.
         */
        private final Object lock = new Object();
        private int blocksPending;
        private Exception blockError;

        AzureBlobStorage(AzureStorageParams params, ConnectionContext context) throws Exception
        {
            this.params = params;
            this.context = context;
            this.uploader = new AzureBlobBlockUpload(params, context);
            // Registered in the constructor, before any block is queued, so no block event can be
            // missed.
            this.uploader.setListener(this);
        }

        @Override
        public void upload(InputStream data) throws Exception
        {
            // The block is counted before it is queued, so its completion can never be seen before
            // it is counted, and finishUpload cannot find zero while the block is still in flight.
            synchronized (lock) {
                blocksPending++;
            }
            // The whole stream is read into memory; each upload call becomes exactly one block.
            uploader.addFile(new BufferedFile(data.readAllBytes()));
            uploader.uploadFiles();
        }

        /**
         * Waits for the queued blocks, then commits them in the order they were queued. A failed
         * block was already reported to the listener, or without one is thrown here; nothing is
         * committed.
         */
        @Override
        public void finishUpload() throws Exception
        {
            synchronized (lock) {
                // Loops until every counted block has ended; blockDone wakes it by notifying on
                // the same lock.
                while (blocksPending > 0)
                    StringUtils.waitFor(lock, 1000);
            }
            // Only the first failure is kept. With a listener it was already reported in
            // blockFailed, so this returns without committing.
            if (blockError != null) {
                if (listener == null)
                    throw blockError;
                return;
            }
            uploader.commit(new UploadTarget(params.directory, params.fileName, params.customHeaders));
            uploader.finish();
        }

        /** Delete Blob, signed with the Shared Key like the block requests. */
        @Override
        public void delete() throws Exception
        {
            String key = BlobPaths.buildKey(params.directory, params.fileName);
            String now = AzureRequestSupport.currentDate();
            // A Shared Key string: the verb followed by eleven empty standard header fields
            // (twelve newlines in all), the x-ms headers in sorted order, then
            // /account/container/key. The x-ms values must match the headers added below, or the
            // service rejects the signature.
            String stringToSign = "DELETE\n\n\n\n\n\n\n\n\n\n\n\n"
                    + "x-ms-date:" + now + "\n" + "x-ms-version:2015-02-21\n"
                    + "/" + params.account + "/" + params.container + "/" + key;
            HttpRequest request = newRequest(context,
                    "https://" + AzureRequestSupport.getBlobHost(params.account) + "/" + params.container + "/" + key);
            // The account key is stored as Base64 and is decoded to its raw bytes for the HMAC.
            request.setAuthorization(AzureRequestSupport.buildAuthorization(params.account,
                    StringUtils.decodeBase64(params.accessKey), stringToSign));
            request.addHeader("x-ms-date", now);
            request.addHeader("x-ms-version", "2015-02-21");
            HttpCall call = new HttpCall(request, true);
            ResponseReader reader = new ResponseReader();
            try {
                // A failure is wrapped together with the last response, if any; the call is closed
                // on both paths, and onComplete fires only on success.
                reader.execute(call, "DELETE");
            } catch (Exception ex) {
                reportError(AzureRequestSupport.wrapException(reader.getLastResponse(), ex));
                return;
            } finally {
                call.close();
            }
            if (listener != null)
                listener.onComplete();
        }

        @Override
        public void blockStarted()
        {
            if (listener != null)
                listener.onStart();
        }

        @Override
        public void blockCompleted()
        {
            // The block is counted down before the listener runs, so a listener that throws cannot
            // leave finishUpload waiting.
            blockDone(null);
            if (listener != null)
                listener.onRequestComplete();
        }

        @Override
        public void blockFailed(Exception error)
        {
            blockDone(error);
            if (listener != null)
                listener.onError(error);
        }

        private void blockDone(Exception error)
        {
            // Decrements, keeps only the first error, then wakes finishUpload so it can recheck
            // the count.
            synchronized (lock) {
                blocksPending--;
                if (error != null && blockError == null)
                    blockError = error;
                StringUtils.notifyWaiters(lock);
            }
        }

        @Override
        public void notifyStarted()
        {
            // The uploader's whole-upload events are passed on: started as onResponse, completed
            // as onComplete, failed as onFatalError.
            if (listener != null)
                listener.onResponse();
        }

        @Override
        public void notifyCompleted()
        {
            if (listener != null)
                listener.onComplete();
        }

        @Override
        public void notifyFailed(Exception error)
        {
            if (listener != null)
                listener.onFatalError(error);
        }
    }

    private static final class S3Storage extends CloudStorage
    {
        /**
         * Basic ISO 8601 time in UTC; its first eight characters, yyyyMMdd, are the date of the
         * credential scope.
         */
        private static final DateTimeFormatter AMZ_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
        /** The AWSRegion choices and their region codes; any other value is taken as a code. */
        private static final String[] REGIONS = {
            "OHIO", "us-east-2", "NORTHERNVIRGINIA", "us-east-1", "NORTHERNCALIFORNIA", "us-west-1", "OREGON", "us-west-2",
            "CAPETOWN", "af-south-1", "HONGKONG", "ap-east-1", "JAKARTA", "ap-southeast-3", "MUMBAI", "ap-south-1",
            "OSAKA", "ap-northeast-3", "SEOUL", "ap-northeast-2", "SINGAPORE", "ap-southeast-1", "SYDNEY", "ap-southeast-2",
            "TOKYO", "ap-northeast-1", "CENTRAL", "ca-central-1", "BEIJING", "cn-north-1", "NINGXIA", "cn-northwest-1",
            "FRANKFURT", "eu-central-1", "IRELAND", "eu-west-1", "LONDON", "eu-west-2", "MILAN", "eu-south-1",
            "PARIS", "eu-west-3", "STOCKHOLM", "eu-north-1", "ZURICH", "eu-central-2", "BAHRAIN", "me-south-1",
            "UAE", "me-central-1", "SAOPAULO", "sa-east-1", "GOVCLOUDEAST", "us-gov-east-1", "GOVCLOUDWEST", "us-gov-west-1" };

        private final S3StorageParams params;
        private final ConnectionContext context;
        /**
         * Every upload call appends to this buffer; finishUpload sends all of it as one body.
         */
        private final ByteArrayOutputStream content = new ByteArrayOutputStream();

        /**
         * Either the code matched from REGIONS or, when nothing matches, the AWSRegion value as
         * given.
         */
        private final String region;

        S3Storage(S3StorageParams params, ConnectionContext context)
        {
            this.params = params;
            this.context = context;
            String code = params.region;
            // Pairs are name then code, compared without case, so "oregon" gives "us-west-2" while
            // "eu-west-1" matches no name and is kept as it is.
            for (int i = 0; i < REGIONS.length; i += 2) {
                if (REGIONS[i].equalsIgnoreCase(params.region))
                    code = REGIONS[i + 1];
            }
            this.region = code;
        }

        @Override
        public void upload(InputStream data) throws Exception
        {
            data.transferTo(content);
        }

        /** PutObject of everything uploaded. */
        @Override
        public void finishUpload() throws Exception
        {
            send("PUT", content.toByteArray());
        }

        /** DeleteObject. */
        @Override
        public void delete() throws Exception
        {
            // The empty body still gets a payload hash (SHA-256 of no bytes), but no body is set
            // on the call.
            send("DELETE", new byte[0]);
        }

        private void send(String method, byte[] body) throws Exception
        {
            if (listener != null)
                listener.onStart();
            // Virtual-hosted style; China regions need the .cn suffix, so cn-north-1 gives
            // bucket.s3.cn-north-1.amazonaws.com.cn.
            String host = params.bucket + ".s3." + region + ".amazonaws.com" + (region.startsWith("cn-") ? ".cn" : "");
            StringBuilder path = new StringBuilder();
            // The -1 limit keeps empty segments, so slashes, trailing ones included, survive while
            // each segment is encoded: "dir/a b.csv" gives "/dir/a%20b.csv" and "dir/" gives
            // "/dir/".
            for (String segment : BlobPaths.buildKey(params.directory, params.fileName).split("/", -1))
                path.append('/').append(uriEncode(segment));

            String amzDate = AMZ_DATE.format(ZonedDateTime.now(ZoneOffset.UTC));
            String date = amzDate.substring(0, 8);
            // Lower-case hex, used both in the canonical request and as the x-amz-content-sha256
            // header; the two must be identical.
            String payloadHash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(body));
            String signedHeaders = "host;x-amz-content-sha256;x-amz-date";
            // The method, the path, an empty query string, the canonical headers in sorted order
            // each ending in a newline, a blank line, the signed header names, then the payload
            // hash. The host must equal the host in the URL built below.
            String canonicalRequest = method + "\n" + path + "\n" + "\n"
                    + "host:" + host + "\n" + "x-amz-content-sha256:" + payloadHash + "\n" + "x-amz-date:" + amzDate + "\n"
                    + "\n" + signedHeaders + "\n" + payloadHash;
            String scope = date + "/" + region + "/s3/aws4_request";
            String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                    + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
            // The signing key is chained: HMAC of the date under "AWS4" plus the secret, then
            // region, service and "aws4_request".
            byte[] key = hmac(("AWS4" + params.secretKey).getBytes(StandardCharsets.UTF_8), date);
            key = hmac(key, region);
            key = hmac(key, "s3");
            key = hmac(key, "aws4_request");
            String signature = HexFormat.of().formatHex(hmac(key, stringToSign));

            HttpRequest request = newRequest(context, "https://" + host + path);
            // The credential carries the same scope that was signed; the x-amz headers below are
            // the values that were hashed into the canonical request.
            request.setAuthorization("AWS4-HMAC-SHA256 Credential=" + params.accessKey + "/" + scope
                    + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature);
            request.addHeader("x-amz-date", amzDate);
            request.addHeader("x-amz-content-sha256", payloadHash);
            HttpCall call = new HttpCall(request, true);
            if (body.length > 0)
                call.setBody(body);
            ResponseReader reader = new ResponseReader();
            try {
                reader.execute(call, method);
            } catch (Exception ex) {
                // The message includes the last response when the server returned one; reportError
                // then either throws it or passes it to the listener.
                reportError(new DataContextException("[AWSS3]", method + " of the object failed, error: " + StringUtils.describe(ex)
                        + (reader.getLastResponse() == null ? "" : ", response: " + reader.getLastResponse()), ex));
                return;
            } finally {
                call.close();
            }
            if (listener != null)
                listener.onComplete();
        }

        /**
         * A new Mac on every call, so the chained derivation above shares no state between its
         * steps.
         */
        private static byte[] hmac(byte[] key, String data) throws Exception
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        }

        /** Signature V4 URI encoding: unreserved characters kept, the rest as upper-case %XX. */
        private static String uriEncode(String s)
        {
            StringBuilder sb = new StringBuilder();
            for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
                // Masking makes each UTF-8 byte a value from 0 to 255, so any byte of a non-ASCII
                // character is escaped: é becomes %C3%A9 and a space becomes %20.
                char c = (char) (b & 0xff);
                if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '~')
                    sb.append(c);
                else
                    sb.append(String.format("%%%02X", b & 0xff));
            }
            return sb.toString();
        }
    }
}
