package ElnoBex;

/**
 * Writes a table name as quoted parts joined by dots; empty parts and the alias are left out.
 */
public class TableNameFormatter
{
	private IdentifierQuoter quoter = DatabricksQuoter.INSTANCE;

	public static TableNameFormatter create()
	{
		return new TableNameFormatter();
	}

	public void setQuoter(IdentifierQuoter quoter)
	{
		this.quoter = quoter;
	}

	public String format(TableName table)
	{
		StringBuilder s = new StringBuilder();
		for(String part : new String[] { table.getCatalog(), table.getSchema(), table.getName() })
		{
			if(part == null || part.isEmpty())
				continue;
			if(s.length() > 0)
				s.append('.');
			s.append(quoter.quote(Identifiers.normalize(part, quoter)));
		}
		return s.toString();
	}
}
