package ElnoBex;

/**
 * The session result sets are built for. It keeps the rows last cached in it, which cached
 * result sets of a given range read back.
 */
public class QuerySession {
	private CachedResultSet cache = null;
	private final FormatSettings formatSettings = new FormatSettings();

	/** @return The result set whose rows the session caches, or null. */
	public CachedResultSet getCache() {
		return cache;
	}

	public void setCache(CachedResultSet cache) {
		this.cache = cache;
	}

	/** How parameter values of this session's statements are written into SQL text. */
	public FormatSettings getFormatSettings() {
		return formatSettings;
	}
}
