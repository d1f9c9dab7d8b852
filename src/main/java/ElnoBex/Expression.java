package ElnoBex;

/**
 * Base of the SQL expression nodes. Rendering is done by {@link SqlBuilder}.
 */
public abstract class Expression
{
	/** Per-item options; the alias written after a select-list item. */
	public static final class Options
	{
		private final String alias;

		public Options(String alias)
		{
			this.alias = alias;
		}

		public String getAlias()
		{
			return alias;
		}
	}

	protected Options options;

	/** The name of the item: a column name, a function name, or null. */
	public String getName()
	{
		return null;
	}

	/** The literal value of a literal item, null for anything else. */
	public Literal getLiteral()
	{
		return null;
	}

	public Options getOptions()
	{
		return options;
	}

	void setOptions(Options options)
	{
		this.options = options;
	}
}
