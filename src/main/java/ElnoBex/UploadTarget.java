package ElnoBex;

import java.util.Map;

/**
 * The object an upload commits: folder and file name in the store, and metadata headers.
 */
public class UploadTarget {
	private final String folder;
	private final String fileName;
	private final Map<String, String> metadata;

	public UploadTarget(String folder, String fileName, Map<String, String> metadata) {
		this.folder = folder;
		this.fileName = fileName;
		this.metadata = metadata;
	}

	public String getFolder() {
		return folder;
	}

	public String getFileName() {
		return fileName;
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}
}
