package ElnoBex;

/**
 * Computes a value for each row of a query source.
 */
public interface Operator {
	void setSource(QuerySource source) throws Exception;

	SqlValue computeRow(RowContext row) throws Exception;
}
