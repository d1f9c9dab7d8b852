package ElnoBex;

import java.util.List;

/**
 * Applies the parent rewriter to the queries nested in a statement's predicates (IN and EXISTS
 * subqueries of WHERE and HAVING), so a rewrite reaches them too.
 */
public class PredicateRewriter extends QueryRewriter
{
	private final ColumnDeriver deriver;

	public PredicateRewriter(QueryRewriter parent, List<Exception> errors, ColumnDeriver deriver)
	{
		super(parent, errors);
		this.deriver = deriver;
	}

	@Override
	public void rewrite(SqlStatement statement, ColumnDeriver deriver) throws Exception
	{
		if(statement instanceof SelectStatement)
			((SelectStatement) statement).applyRewriter(this);
	}

	/** Rewrites the subqueries in a condition; the condition itself is returned. */
	Condition rewriteCondition(Condition c) throws Exception
	{
		if(c instanceof CompoundCondition)
		{
			rewriteCondition(((CompoundCondition) c).getLeft());
			rewriteCondition(((CompoundCondition) c).getRight());
		}
		else if(c instanceof ComparisonCondition)
		{
			rewriteCondition(((ComparisonCondition) c).getLeft());
			rewriteCondition(((ComparisonCondition) c).getRight());
		}
		else if(c instanceof SubQuery && parent != null)
			parent.rewrite(((SubQuery) c).getStatement(), deriver);
		return c;
	}
}
