/*
 * Reads a DROP TABLE statement into its table name and the IF EXISTS and PURGE flags, which the
 * getters report.
 */
package ElnoBex;

/**
 * DROP TABLE [IF EXISTS] t [PURGE]
 */
public class DropTableStatement extends SqlStatement
{
	private boolean ifExists;
	private boolean purge;

	public DropTableStatement(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		super(dialect);
		parser.expect("DROP");
		parser.expect("TABLE");
		if(DialectParsing.skip(parser, "IF"))
		{
			parser.expect("EXISTS");
			ifExists = true;
		}
		table = DialectParsing.readTableName(parser, dialect);
		// PURGE is optional; tokens after it are left unread.
		purge = DialectParsing.skip(parser, "PURGE");
	}

	public boolean isIfExists()
	{
		return ifExists;
	}

	public boolean isPurge()
	{
		return purge;
	}
}
