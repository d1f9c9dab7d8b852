/*
 * Rewrites SELECT statements so that each column of the form COUNT(DISTINCT args) becomes
 * COUNT_DISTINCT(args), keeping the COUNT call's options. The statement's predicates are first
 * handed to a PredicateRewriter, set operations are walked into on both sides, and statements that
 * are not queries are left alone.
 */
package ElnoBex;

import java.util.List;

class CountDistinctRewriter extends QueryRewriter {
	public CountDistinctRewriter(QueryRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void rewrite(SqlStatement lnode, ColumnDeriver deriver)
			throws Exception {
		if (!(lnode instanceof QueryStatement))
			return;

		if (lnode instanceof SetOperationStatement)
			{
				// Both sides are rewritten recursively, so nested set operations reach every
				// SELECT.
				rewrite(((SetOperationStatement) lnode).getLeft(), deriver);
				rewrite(((SetOperationStatement) lnode).getRight(), deriver);
				return;
			}

		SelectStatement node = (SelectStatement) lnode;

		// Rewrite the statement's predicates
		node.applyRewriter(new PredicateRewriter(this, errors, deriver));

		if (!ListHelper.hasElements(node.getColumns()))
			return;

		for (int i = 0; i < node.getColumns().size(); i++) {
			
			SelectColumn cc = (SelectColumn) node.getColumns().get(i);
			if (!(cc instanceof FunctionCall))
				continue;
			
			FunctionCall alias = (FunctionCall) cc;
			if (StringUtils.equalsIgnoreCase("COUNT", alias.getName())) {
				
				// Only the first argument is examined, so the rewrite applies when it is itself a
				// DISTINCT call.
				Expression arg = (Expression) alias.getArguments().get(0);
				if (!(arg instanceof FunctionCall))
					continue;
				
				FunctionCall func = (FunctionCall) arg;
				if (!StringUtils.equalsIgnoreCase("DISTINCT", func.getName()))
					continue;
				// Replace COUNT(DISTINCT ...) with a COUNT_DISTINCT expression
				FunctionCall countDis = new FunctionCall("COUNT_DISTINCT", alias
						.getOptions(), func.getArguments());
				// The new call replaces the column at the same index, so column order and count
				// are unchanged.
				node.getColumns().set(i, countDis);
			}
			
		}
	}
}
