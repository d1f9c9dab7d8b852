package ElnoBex;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Column definitions or column names of a DDL action or an INSERT column list.
 */
public class ColumnList<T> extends ArrayList<T>
{
	public ColumnList()
	{
	}

	/** A list holding the given items; null gives an empty list. */
	public ColumnList(Collection<? extends T> items)
	{
		if(items != null)
			addAll(items);
	}
}
