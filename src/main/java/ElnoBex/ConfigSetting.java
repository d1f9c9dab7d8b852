/*
 * Splits a config call at its first '=' into a trimmed name and value; without '=' the value stays
 * null.
 */
package ElnoBex;

/**
 * One config call: "Name=Value" sets, "Name" alone queries.
 */
public class ConfigSetting {

	private final String name;
	private final String value;

	public ConfigSetting(String setting) {
		int eq = setting.indexOf('=');
		name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		value = eq < 0 ? null : setting.substring(eq + 1).trim();
	}

	public boolean hasName(String other) {
		return name.equalsIgnoreCase(other);
	}

	public boolean isQuery() {
		return value == null;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Only "true" in any case or "1" give true; null or other values give false.
	 */
	public boolean getBoolean() {
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}
}
