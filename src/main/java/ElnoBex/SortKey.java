package ElnoBex;

/**
 * The column a result is sorted by.
 */
public class SortKey {
	private String column;

	public SortKey(String column) {
		this.column = column;
	}

	public String getColumn() {
		return column;
	}
}
