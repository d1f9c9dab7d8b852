package ElnoBex;

/**
 * A failure that may pass if the request is sent again: an invalid Thrift session, or an HTTP
 * answer 429 or 503. The source is the HTTP status code when the HTTP layer throws it. A positive
 * retry-after (milliseconds, from the Retry-After header) replaces the caller's retry wait.
 */
public class InvalidSessionException extends DataContextException {
	private int retryAfter;

	public InvalidSessionException(String message) {
		super(null, message);
	}

	public InvalidSessionException(String source, String message) {
		super(source, message);
	}

	public int getRetryAfter() {
		return retryAfter;
	}

	public void setRetryAfter(int millis) {
		this.retryAfter = millis;
	}
}
