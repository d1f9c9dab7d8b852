package ElnoBex;

/**
 * Which page of a result to show.
 */
public class PagingSpec {
	private int pageIndex;

	/** @param pageIndex The 0-based page. */
	public PagingSpec(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}
}
