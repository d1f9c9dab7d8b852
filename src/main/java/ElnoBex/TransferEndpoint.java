package ElnoBex;

/**
 * Base URL of the storage service a transfer task talks to.
 */
public class TransferEndpoint {

	/** Service provider code of Wasabi. */
	public static final int WASABI = 3;

	private String baseUrl;

	public TransferEndpoint(int provider) {
		baseUrl = provider == WASABI ? "https://s3.wasabisys.com" : "";
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
