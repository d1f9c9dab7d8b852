package ElnoBex;

/**
 * How often and how long to wait when an upload send fails with a retryable error
 * (InvalidSessionException); ProviderConnection.recover also takes its number of retries. No
 * connection property sets these, so every connection uses the same policy: three retries (four
 * sends at most), one second apart unless the server's Retry-After says otherwise.
 */
public final class RetryPolicy {
	static final int RETRY_WAIT_MILLIS = 1000;
	static final int MAX_RETRIES = 3;

	private RetryPolicy() {
	}

	/**
	 * Milliseconds to wait before the next send.
	 */
	public static int getRetryWait(ConnectionContext context) {
		return RETRY_WAIT_MILLIS;
	}

	/**
	 * How many failed sends are retried.
	 */
	public static int getMaxAttempts(ConnectionContext context) {
		return MAX_RETRIES;
	}
}
