package ElnoBex;

import java.util.Vector;

/**
 * The columns an output is asked for (ColumnDefinition items); none, or the single column "*",
 * means every column.
 */
public class ColumnSelection {
	public Vector columns = new Vector();
}
