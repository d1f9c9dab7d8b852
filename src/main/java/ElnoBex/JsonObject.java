package ElnoBex;

import java.util.LinkedHashMap;

/**
 * A JSON object: member names mapped to values, in document order. A parsed REST answer holds
 * text values (nested keys joined with "_"); it also serves as a bag of HTTP settings.
 */
public class JsonObject extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/**
	 * The value as text, or null when the name is absent or the JSON value was null.
	 */
	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}
}
