package ElnoBex;

/**
 * CREATE [OR REPLACE] [EXTERNAL] TABLE [IF NOT EXISTS] t [(column definitions [, PRIMARY KEY
 * (k, ...)])] [clauses]. The clauses after the column list (USING, PARTITIONED BY, LOCATION, AS
 * SELECT, ...) are kept as written; the LOCATION value is read from them.
 */
public class CreateTableStatement extends SqlStatement
{
	private final boolean replace;
	private final boolean external;
	private boolean ifNotExists;
	private final ColumnList<ColumnDefinition> columns = new ColumnList<>();
	private final ColumnList<String> primaryKey = new ColumnList<>();
	private String primaryKeyName;
	private String clauses = "";
	private String location;

	/** Reads the statement from the table name on ("CREATE ... TABLE" is already consumed). */
	public CreateTableStatement(SqlTokenizer parser, SqlDialect dialect, boolean replace, boolean external) throws Exception
	{
		super(dialect);
		this.replace = replace;
		this.external = external;
		if(DialectParsing.skip(parser, "IF"))
		{
			parser.expect("NOT");
			parser.expect("EXISTS");
			ifNotExists = true;
		}
		table = DialectParsing.readTableName(parser, dialect);
		if(DialectParsing.skip(parser, "("))
		{
			do
			{
				if(DialectParsing.skip(parser, "CONSTRAINT"))
					primaryKeyName = SqlDialectHelper.identifierName(parser.next(), dialect);
				if(DialectParsing.skip(parser, "PRIMARY"))
				{
					parser.expect("KEY");
					parser.expect("(");
					do
					{
						primaryKey.add(DialectParsing.readColumnName(parser, dialect).getName());
					}
					while(DialectParsing.skip(parser, ","));
					parser.expect(")");
					continue;
				}
				ColumnDefinition def = dialect.parseColumn(parser);
				Token first = parser.peek();
				Token last = null;
				int depth = 0;
				while(!parser.isEnd() && (depth > 0 || !(parser.peek().is(",") || parser.peek().is(")"))))
				{
					Token t = parser.next();
					depth += t.is("(") ? 1 : t.is(")") ? -1 : 0;
					last = t;
				}
				if(last != null)
					def.extra = parser.textBetween(first, last);
				if(def.key)
					primaryKey.add(def.name);
				columns.add(def);
			}
			while(DialectParsing.skip(parser, ","));
			parser.expect(")");
		}
		if(!parser.isEnd())
		{
			clauses = parser.textFrom(parser.peek());
			if(clauses.endsWith(";"))
				clauses = clauses.substring(0, clauses.length() - 1).trim();
		}
		while(!parser.isEnd())
		{
			Token t = parser.next();
			if(t.is("LOCATION") && parser.peek().type == TokenType.String)
				location = parser.next().text;
			else if(t.is("AS") && parser.peek().is("SELECT"))
				break; // the query's own text may hold anything
		}
		while(!parser.isEnd())
			parser.next();
	}

	/** The LOCATION given in the text, or null. */
	public String getLocation()
	{
		return location;
	}

	/**
	 * The statement as SQL. The primary key constraint (from a table constraint or column-level
	 * PRIMARY KEY) is written only when {@code primaryKeyAllowed}, with its CONSTRAINT name when the
	 * text gave one; its columns keep NOT NULL.
	 */
	public String toSql(boolean primaryKeyAllowed)
	{
		StringBuilder s = new StringBuilder("CREATE ");
		if(replace)
			s.append("OR REPLACE ");
		if(external)
			s.append("EXTERNAL ");
		s.append("TABLE ");
		if(ifNotExists)
			s.append("IF NOT EXISTS ");
		s.append(formatTable());
		if(!columns.isEmpty())
		{
			s.append(" (");
			for(int i = 0; i < columns.size(); i++)
			{
				ColumnDefinition c = columns.get(i);
				if(i > 0)
					s.append(", ");
				s.append(quote(c.name)).append(' ').append(SqlDialectHelper.formatType(c.type, c.precision, c.scale));
				if(!c.nullable)
					s.append(" NOT NULL");
				if(c.extra != null)
					s.append(' ').append(c.extra);
			}
			if(primaryKeyAllowed && !primaryKey.isEmpty())
			{
				s.append(primaryKeyName != null ? ", CONSTRAINT " + quote(primaryKeyName) + " PRIMARY KEY (" : ", PRIMARY KEY (");
				for(int i = 0; i < primaryKey.size(); i++)
					s.append(i > 0 ? ", " : "").append(quote(primaryKey.get(i)));
				s.append(")");
			}
			s.append(")");
		}
		if(clauses.length() > 0)
			s.append(' ').append(clauses);
		return s.toString();
	}

	private String quote(String name)
	{
		return (dialect != null ? dialect : SqlDialect.DEFAULT).quoteIdentifier(name);
	}

	private String formatTable()
	{
		TableNameFormatter formatter = TableNameFormatter.create();
		formatter.setQuoter(this::quote);
		return formatter.format(table);
	}
}
