package ElnoBex;

/**
 * The row being computed: its 1-based position in the result.
 */
public class RowContext {
	private int rowIndex;

	public RowContext(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}
}
