package ElnoBex;

/**
 * A table reference: [catalog.][schema.]name with an optional alias, or a table-valued function
 * call such as NativeQuery('...').
 */
public class TableName
{
	private final String catalog;
	private final String schema;
	private final String name;
	private final String alias;
	private FunctionCall function;

	public TableName(String catalog, String schema, String name)
	{
		this(catalog, schema, name, null);
	}

	public TableName(String catalog, String schema, String name, String alias)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.alias = alias;
	}

	/** A table-valued function used as a table. */
	TableName(FunctionCall function, String alias)
	{
		this(null, null, function.getName(), alias);
		this.function = function;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	public boolean isFunction()
	{
		return function != null;
	}

	public FunctionCall getFunction()
	{
		return function;
	}
}
