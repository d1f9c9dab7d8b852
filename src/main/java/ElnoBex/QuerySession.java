package ElnoBex;

/**
 * The session result sets are built for. It keeps the rows last cached in it, which cached
 * result sets of a given range read back.
 */
public class QuerySession {
	private CachedResultSet cache = null;

	/** @return The result set whose rows the session caches, or null. */
	public CachedResultSet getCache() {
		return cache;
	}

	public void setCache(CachedResultSet cache) {
		this.cache = cache;
	}
}
