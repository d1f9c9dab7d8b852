package ElnoBex;

/**
 * Gives rows to a query plan.
 */
public interface PlanSource {
	/** @return The next row, or null at the end. */
	Object[] nextRow() throws Exception;
}
