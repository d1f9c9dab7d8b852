package ElnoBex;

/**
 * A node of a query plan; it reads its rows from its source and is itself a source for the node
 * above it.
 */
public class PlanNode implements PlanSource {
	protected PlanSource source;

	public PlanNode(PlanSource source) {
		this.source = source;
	}

	public Object[] nextRow() throws Exception {
		return source.nextRow();
	}
}
