/*
 * Limits a scrollable result to one page. next() moves the source to each row of the page by
 * absolute position and stops after pageSize rows. Column reads and close go straight to the
 * source.
 */
package ElnoBex;

/**
 * One page of a scrollable result set: the rows from pageIndex * pageSize on, at most pageSize.
 */
public class PagedResultSet implements ResultIterator {
	private QuerySession session;
	private PagingSpec spec;
	private ScrollableResultSet source;
	private int pageSize;
	/**
	 * Rows of the page returned so far, which is also the offset within the page of the next row
	 * to fetch.
	 */
	private int count = 0;

	public PagedResultSet(QuerySession session, PagingSpec spec, ScrollableResultSet source) {
		this.session = session;
		this.spec = spec;
		this.source = source;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean next() throws Exception {
		// Example: with page index 2 and size 10, the first call asks for absolute(20) and the
		// tenth for absolute(29); the eleventh stops on count. Before setPageSize is called,
		// pageSize is 0 and no row is returned.
		if (count >= pageSize || !source.absolute(spec.getPageIndex() * pageSize + count))
			return false;
		count++;
		return true;
	}

	public Object getValue(int index, int sqlType) throws Exception {
		return source.getValue(index, sqlType);
	}

	public Object getObject(int index) throws Exception {
		return source.getObject(index);
	}

	public int getColumnCount() throws Exception {
		return source.getColumnCount();
	}

	public ColumnInfo[] getColumns() throws Exception {
		return source.getColumns();
	}

	public void close() throws Exception {
		source.close();
	}
}
