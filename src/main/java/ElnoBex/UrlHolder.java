package ElnoBex;

/**
 * Receives a URL built by BaseTransferTask.buildUrl.
 */
public class UrlHolder {

	private String url = "";

	public UrlHolder() {
	}

	void set(String url) {
		this.url = url;
	}

	public String get() {
		return url;
	}
}
