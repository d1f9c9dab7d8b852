/*
 * Carries the catalog name of a USE CATALOG statement, stored exactly as given.
 */
package ElnoBex;

/**
 * USE CATALOG name
 */
public class UseCatalogStatement extends SqlStatement
{
	private final String catalog;

	public UseCatalogStatement(SqlDialect dialect, String catalog)
	{
		super(dialect);
		this.catalog = catalog;
	}

	public String getCatalog()
	{
		return catalog;
	}
}
