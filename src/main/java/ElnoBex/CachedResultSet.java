package ElnoBex;

import java.util.Vector;

/**
 * Rows cached in the session. Built from columns and rows, load() makes them the session's
 * cache; built from a range, load() reads back up to that many rows of the session's cache (a
 * negative range reads all of them).
 */
public class CachedResultSet extends ScrollableResultSet {
	private int range;
	private Vector source;

	public CachedResultSet(QuerySession session, int range) {
		super(session, null);
		this.range = range;
	}

	public CachedResultSet(QuerySession session, ColumnInfo[] columns, Vector rows) {
		super(session, columns);
		this.source = rows;
	}

	public void load() throws Exception {
		rows = new Vector<Vector>();
		if (source != null) {
			rows.addAll(source);
			session.setCache(this);
			return;
		}
		CachedResultSet cache = session.getCache();
		if (cache == null)
			throw ErrorFactory.create("Internal Error. ", "The session has no cached rows.", new Object[0]);
		columns = cache.columns;
		for (int i = 0; i < cache.rows.size() && (range < 0 || i < range); i++)
			rows.add(cache.rows.get(i));
	}
}
