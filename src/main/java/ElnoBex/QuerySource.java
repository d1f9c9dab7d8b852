package ElnoBex;

/**
 * A source of rows for the query engine, with the context its values are computed in.
 */
public class QuerySource {
	private Object context;

	public QuerySource(Object context) {
		this.context = context;
	}

	public Object getContext() {
		return context;
	}
}
