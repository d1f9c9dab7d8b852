package ElnoBex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A flat set of named text values: one parsed JSON object (nested keys joined with "_") or a bag of
 * HTTP settings.
 */
public class JsonObject {
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * The value, or null when the name is absent or the JSON value was null.
	 */
	public String getString(String name) {
		return values.get(name);
	}

	public void put(String name, String value) {
		values.put(name, value);
	}

	public Set<String> names() {
		return values.keySet();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
