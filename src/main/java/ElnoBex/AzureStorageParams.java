package ElnoBex;

import java.util.Map;

/**
 * Where and how to reach an Azure Blob storage blob: the storage account and its base64 access
 * key, the container, the directory and file name of the blob inside it, and extra headers sent
 * with each block.
 */
public class AzureStorageParams {
	public String account;
	public String accessKey;
	public String container;
	public String directory;
	public String fileName;
	public Map<String, String> customHeaders;
}
