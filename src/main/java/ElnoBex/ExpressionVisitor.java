package ElnoBex;

/**
 * Walks the ORDER BY items of a request's SELECT; subclasses replace items by overriding
 * visitSortItem.
 */
public abstract class ExpressionVisitor
{
	/** The SELECT being visited. */
	protected SelectStatement select;

	public void visit(StatementRequest request) throws Exception
	{
		select = request.getSelect();
		if(select == null)
			return;
		ExpressionList<SortItem> items = select.getOrderBy();
		for(int i = 0; i < items.size(); i++)
			items.set(i, visitSortItem(items.get(i)));
	}

	protected SortItem visitSortItem(SortItem item) throws Exception
	{
		return item;
	}
}
