package ElnoBex;

import java.sql.Types;

/**
 * An item of a select list, VALUES row or SET list.
 */
public abstract class SelectColumn extends Condition
{
	/** The java.sql.Types type of the item when it is known, else Types.OTHER. */
	public int getDataType()
	{
		return Types.OTHER;
	}

	/** True when the item is (or carries) a positional parameter. */
	public boolean isParameter()
	{
		return getParameter() != null;
	}

	public ParameterExpression getParameter()
	{
		return null;
	}

	/** The table the item refers to, or null. */
	public TableName getTable()
	{
		return null;
	}
}
