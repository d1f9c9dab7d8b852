package ElnoBex;

import java.util.Map;

/**
 * Blob names and request headers of Azure Blob storage uploads.
 */
final class BlobPaths {

	private BlobPaths() {
	}

	/**
	 * The blob name of a file in a folder: "a/b" and "x.csv" give "a/b/x.csv"; an empty folder or
	 * "/" gives "x.csv". Leading and trailing slashes of the folder are dropped.
	 */
	static String buildKey(String folder, String fileName) {
		String f = folder == null ? "" : folder;
		while (f.startsWith("/")) f = f.substring(1);
		while (f.endsWith("/")) f = f.substring(0, f.length() - 1);
		return f.isEmpty() ? fileName : f + "/" + fileName;
	}

	/**
	 * Adds each entry (for example x-ms-meta-name) as a request header; null adds nothing.
	 */
	static void applyMetadata(HttpRequest request, Map<String, String> headers) {
		if (headers == null) {
			return;
		}
		for (Map.Entry<String, String> e : headers.entrySet()) {
			request.addHeader(e.getKey(), e.getValue());
		}
	}
}
