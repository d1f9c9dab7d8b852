package ElnoBex;

/**
 * Where an upload goes in AWS S3, and the keys that sign it.
 */
public class S3StorageParams
{
    public String accessKey;
    public String secretKey;
    public String bucket;
    public String region;
    public String directory;
    public String fileName;
}
