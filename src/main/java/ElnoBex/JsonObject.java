package ElnoBex;

import java.util.LinkedHashMap;

/**
 * A JSON object: member names mapped to values, in document order.
 */
public class JsonObject extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}
}
