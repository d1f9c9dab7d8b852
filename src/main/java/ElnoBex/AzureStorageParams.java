package ElnoBex;

/**
 * Where an upload goes in Azure Blob storage, and the account key that signs it.
 */
public class AzureStorageParams
{
    public String account;
    public String accessKey;
    public String container;
    public String directory;
    public String fileName;
}
