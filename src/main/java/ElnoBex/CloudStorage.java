package ElnoBex;

import java.io.InputStream;

/**
 * Upload and delete of one object in Azure Blob storage or AWS S3, reported to a
 * TransferListener. The transfers come with issue 7 (cloud storage).
 */
public abstract class CloudStorage
{
    protected TransferListener listener;

    public static CloudStorage create(AzureStorageParams params, ConnectionContext context) throws Exception
    {
        throw new UnsupportedOperationException("Azure Blob storage uploads come with issue 7 (cloud storage).");
    }

    public static CloudStorage create(S3StorageParams params, ConnectionContext context) throws Exception
    {
        throw new UnsupportedOperationException("AWS S3 uploads come with issue 7 (cloud storage).");
    }

    public void setListener(TransferListener listener)
    {
        this.listener = listener;
    }

    public abstract void upload(InputStream data) throws Exception;

    public abstract void finishUpload() throws Exception;

    public abstract void delete() throws Exception;
}
