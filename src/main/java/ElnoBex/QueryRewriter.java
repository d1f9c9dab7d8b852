package ElnoBex;

import java.util.List;

/**
 * A pass over a parsed statement that changes it in place. Rewriters form a chain through
 * {@code parent}; {@code errors} collects the problems found on the way.
 */
public abstract class QueryRewriter
{
	protected final QueryRewriter parent;
	protected final List<Exception> errors;

	protected QueryRewriter(QueryRewriter parent, List<Exception> errors)
	{
		this.parent = parent;
		this.errors = errors;
	}

	public abstract void rewrite(SqlStatement statement, ColumnDeriver deriver) throws Exception;
}
