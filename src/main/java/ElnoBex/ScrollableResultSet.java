package ElnoBex;

import java.sql.Types;
import java.util.Vector;

/**
 * A result set held in memory, which can be positioned on any row.
 */
public abstract class ScrollableResultSet implements ResultIterator {
	protected QuerySession session;
	protected ColumnInfo[] columns;
	protected Vector<Vector> rows = new Vector<Vector>();
	private int position = -1;

	protected ScrollableResultSet(QuerySession session, ColumnInfo[] columns) {
		this.session = session;
		this.columns = columns;
	}

	/** @return The rows of this result set. */
	protected Vector<Vector> rows() throws Exception {
		return rows;
	}

	/**
	 * Positions the result set on a row.
	 * 
	 * @param row
	 *            The 0-based row.
	 * @return false when there is no such row.
	 */
	public boolean absolute(int row) throws Exception {
		if (row < 0 || row >= rows().size()) {
			position = rows().size();
			return false;
		}
		position = row;
		return true;
	}

	public boolean next() throws Exception {
		return absolute(position + 1);
	}

	public Object getObject(int index) throws Exception {
		return rows().get(position).get(index);
	}

	public Object getValue(int index, int sqlType) throws Exception {
		Object value = getObject(index);
		if (value != null && (sqlType == Types.VARCHAR || sqlType == Types.CHAR
				|| sqlType == Types.LONGVARCHAR || sqlType == Types.NVARCHAR))
			return value.toString();
		return value;
	}

	public int getColumnCount() throws Exception {
		return getColumns().length;
	}

	public ColumnInfo[] getColumns() throws Exception {
		return columns;
	}

	public void close() throws Exception {
		position = -1;
	}
}
