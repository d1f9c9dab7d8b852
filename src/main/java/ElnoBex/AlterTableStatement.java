package ElnoBex;

/**
 * ALTER TABLE t action; the action is read and written by the dialect.
 */
public class AlterTableStatement extends SqlStatement
{
	private final AlterAction action;

	public AlterTableStatement(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		super(dialect);
		parser.expect("ALTER");
		parser.expect("TABLE");
		table = DialectParsing.readTableName(parser, dialect);
		action = dialect.parseAlterAction(parser);
	}

	public AlterAction getAction()
	{
		return action;
	}
}
