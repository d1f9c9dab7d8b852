package ElnoBex;

/**
 * Options of a {@link SqlBuilder}: bound parameter values written as literals (inline) or as
 * "?"; table names written qualified (catalog.schema.table) or by their name only.
 */
public class SqlOptions
{
	private boolean inlineLiterals;
	private boolean qualifiedNames = true;

	public void setInlineLiterals(boolean inlineLiterals)
	{
		this.inlineLiterals = inlineLiterals;
	}

	public boolean isInlineLiterals()
	{
		return inlineLiterals;
	}

	public void setQualifiedNames(boolean qualifiedNames)
	{
		this.qualifiedNames = qualifiedNames;
	}

	public boolean isQualifiedNames()
	{
		return qualifiedNames;
	}
}
