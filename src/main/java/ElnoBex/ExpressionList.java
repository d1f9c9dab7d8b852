package ElnoBex;

import java.util.ArrayList;

/**
 * An ordered list of SQL model items (select columns, arguments, values, statement hints).
 */
public class ExpressionList<T> extends ArrayList<T>
{
	public ExpressionList()
	{
	}
}
