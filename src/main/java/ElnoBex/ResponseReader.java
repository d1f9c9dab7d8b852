package ElnoBex;

/**
 * Sends HttpCalls and reads their responses; keeps the text of the last response, error responses
 * included, for callers that explain a failure.
 */
public class ResponseReader {
	private String lastResponse;

	/**
	 * Sends the call with its default method (POST with a body, else GET) and returns the text.
	 */
	public String execute(HttpCall call) throws DataContextException {
		return readResponse(call);
	}

	/**
	 * As execute(HttpCall).
	 */
	public String readResponse(HttpCall call) throws DataContextException {
		execute(call, call.getDefaultMethod());
		return call.getResponseText();
	}

	/**
	 * Sends the call with the given method (any case) and returns the response bytes.
	 */
	public byte[] execute(HttpCall call, String method) throws DataContextException {
		try {
			return call.perform(method.toUpperCase(java.util.Locale.ROOT));
		} finally {
			lastResponse = call.getResponseText();
		}
	}

	public String getLastResponse() {
		return lastResponse;
	}
}
