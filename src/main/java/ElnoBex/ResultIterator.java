package ElnoBex;

/**
 * A result read row by row. Column indexes are 0-based.
 */
public interface ResultIterator {
	/** Moves to the next row; false when there is none. */
	boolean next() throws Exception;

	/** The value of a column of the current row, as the given java.sql.Types type. */
	Object getValue(int index, int sqlType) throws Exception;

	/** The value of a column of the current row as stored. */
	Object getObject(int index) throws Exception;

	int getColumnCount() throws Exception;

	ColumnInfo[] getColumns() throws Exception;

	void close() throws Exception;
}
