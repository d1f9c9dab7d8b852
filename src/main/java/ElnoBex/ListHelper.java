package ElnoBex;

import java.util.List;

/**
 * List helpers.
 */
public class ListHelper
{
	/** True for a non-null list with at least one element. */
	public static boolean hasElements(List list)
	{
		return list != null && !list.isEmpty();
	}
}
