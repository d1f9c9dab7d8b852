package ElnoBex;

/**
 * Options of JsonParser: the text that joins a nested key to its parent's key.
 */
public class ParserConfig {
	private final String separator;

	public ParserConfig(String separator) {
		this.separator = separator;
	}

	public String getSeparator() {
		return separator;
	}
}
