package ElnoBex;

import java.util.Hashtable;

/**
 * The functions of a select list: each function expression mapped to the alias of the column
 * that holds its value.
 */
public class FunctionMetadata {
	private Hashtable<String, String> aliases;

	public FunctionMetadata(Hashtable<String, String> aliases) {
		this.aliases = aliases;
	}

	/** @return The column alias of a function expression, or the key itself. */
	public String resolve(String key) {
		String alias = aliases.get(key);
		return alias != null ? alias : key;
	}
}
