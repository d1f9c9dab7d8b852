package ElnoBex;

/**
 * Creates the settings bags handed to HttpRequest.
 */
public final class JsonFactory {

	private JsonFactory() {
	}

	public static JsonObject create() {
		return new JsonObject();
	}
}
