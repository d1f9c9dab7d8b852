/*
 * Parses Databricks SQL into statement and ALTER action objects, and renders ALTER actions back
 * into Databricks SQL text. parseStatement peeks at the first token and handles CREATE variants,
 * REPLACE TABLE, MERGE, UPDATE and USE CATALOG. For any other start, and for UPDATE and USE
 * statements it does not take, it returns null, with the tokenizer left at or rewound to its
 * start. parseAlterAction and alterActionToSql are counterparts: each branches on ADD,
 * ALTER/CHANGE and RENAME, and both helpers branch on the action type. An ADD column carries a
 * type and an ALTER column carries only nullability, and every emitted identifier goes through the
 * identifierQuote quoter.
 */
package ElnoBex;

/**
 * SQL dialect for Databricks.
 */
public class DatabricksDialect extends SqlDialect
{
	private IdentifierQuoter identifierQuote = DatabricksQuoter.INSTANCE;
	
	private static final String[] dataTypeNames = {
		"TINYINT",
		"SMALLINT",
		"INT",
		"BIGINT",
		"DECIMAL",
		"Numeric",
		"FLOAT",
		"DOUBLE",
		"DATE",
		"TIMESTAMP",
		"BINARY",
		"BOOLEAN",
		"INTERVAL",
		"STRING",
	};
	
	
	/**
	 * Only peek is used before the keyword checks, so a first token that is not a handled
	 * identifier leaves the tokenizer untouched and returns null.
	 */
	@Override
	public SqlStatement parseStatement(SqlTokenizer parser) throws Exception
	{
		SqlStatement stmt = null;
		
		Token t = parser.peek();
		
		if(t.type == TokenType.Identifier)
		{
			if(StringUtils.equalsIgnoreCase(t.text, "CREATE"))
			{
				// Consumes CREATE; t2 is then either the object kind (TABLE, VIEW) or a modifier
				// that must be followed by one.
				parser.next();
				
				Token t2 = parser.next();
				
				if(t2.is("TABLE"))
				{
					stmt = new CreateTableStatement(parser, this, false /* replace */, false /* isExternal */);
				}
				else if(t2.is("VIEW"))
				{
					stmt = new CreateViewStatement(parser, this, false /* replace */, false /* temporary */, false /* global */);
				}
				else if(t2.is("EXTERNAL"))
				{
					// EXTERNAL is accepted only in the form CREATE EXTERNAL TABLE.
					parser.expect("TABLE");
					stmt = new CreateTableStatement(parser, this, false /* replace */, true /* isExternal */);
				}
				else if(t2.is("TEMPORARY") || t2.is("TEMP"))
				{
					parser.expect("VIEW");
					stmt = new CreateViewStatement(parser, this, false /* replace */, true /* temporary */, false /* global */);
				}
				else if(t2.is("GLOBAL"))
				{
					// Only GLOBAL TEMPORARY VIEW or GLOBAL TEMP VIEW builds a statement here; for
					// any other token after GLOBAL, stmt stays null and no exception is thrown.
					Token t3 = parser.next();
					if(t3.is("TEMPORARY") || t3.is("TEMP"))
					{
						parser.expect("VIEW");
						stmt = new CreateViewStatement(parser, this, false /* replace */, true /* temporary */, true /* global */);
					}
				}
				else if(t2.is("OR"))
				{
					// After OR REPLACE the same kinds as plain CREATE are accepted with replace
					// set to true; EXTERNAL is not among them, so CREATE OR REPLACE EXTERNAL
					// reaches the exception below.
					parser.expect("REPLACE");
					
					Token t3 = parser.next();
					if(t3.is("TABLE"))
					{
						stmt = new CreateTableStatement(parser, this, true /* replace */, false /* isExternal */);
					}
					else if(t3.is("VIEW"))
					{
						stmt = new CreateViewStatement(parser, this, true /* replace */, false /* temporary */, false /* global */);
					}
					else if(t3.is("TEMPORARY") || t3.is("TEMP"))
					{
						parser.expect("VIEW");
						stmt = new CreateViewStatement(parser, this, true /* replace */, true /* temporary */, false /* global */);
					}
					else if(t3.is("GLOBAL"))
					{
						Token t4 = parser.next();
						if(t4.is("TEMPORARY") || t4.is("TEMP"))
						{
							parser.expect("VIEW");
							stmt = new CreateViewStatement(parser, this, true /* replace */, true /* temporary */, true /* global */);
						}
						else
						{
							throw new Exception("Unsupported CREATE statement type: " + t4.text);
						}
					}
					else
					{
						throw new Exception("Unsupported CREATE statement type: " + t3.text);
					}
				}
				else
				{
					throw new Exception("Unsupported CREATE statement type: " + t2.text);
				}
			}
			else if(StringUtils.equalsIgnoreCase(t.text, "REPLACE"))
			{
				// "REPLACE TABLE" is parsed like "CREATE OR REPLACE TABLE"
				parser.next();
				parser.expect("TABLE");
				
				stmt = new CreateTableStatement(parser, this, true /* replace */, false /* isExternal */);
			}
			else if(StringUtils.equalsIgnoreCase(t.text, "MERGE"))
			{
				try
				{
					// If the full MERGE parse throws, the exception is swallowed and an empty
					// MergeStatement tagged "ParseFailed" is returned instead.
					stmt = new MergeStatement(parser, this);
				}
				catch(Exception ex2)
				{
					// unparsable MERGE: keep an empty statement marked with a hint
					stmt = new MergeStatement(this);
					stmt.getHints().add("ParseFailed");
				}

				// skip ahead to next statement
				while(!parser.isEnd())
				{
					// Draining every remaining token marks the whole statement as consumed,
					// whether the MERGE parse succeeded or not.
					t = parser.next();
				}
			}
			else if(StringUtils.equalsIgnoreCase(t.text, "UPDATE"))
			{
				// An UPDATE ... WHERE EXISTS statement is marked as not parsed;
				// any other UPDATE is left to the default parsing.
				
				parser.next();
				
				// Scans forward to the first WHERE and checks only the token right after it. For
				// "UPDATE t SET a = 1 WHERE EXISTS (...)" this gives true, and for "... WHERE x IN
				// (...)" it gives false. Without any WHERE the loop runs to the end and the flag
				// stays false.
				boolean specialUpdate = false;
				while(!parser.isEnd())
				{
					t = parser.next();
					if(t.is("WHERE"))
					{
						if(parser.next().is("EXISTS"))
							specialUpdate = true;
						else
							specialUpdate = false;
						break;
					}
				}
				
				if(specialUpdate)
				{
					// We get here only for an UPDATE ... WHERE EXISTS statement
					stmt = new UpdateStatement(this);
					stmt.getHints().add("ParseFailed");
					
					// skip ahead to next statement
					while(!parser.isEnd())
					{
						t = parser.next();
					}
				}
				else
				{
					// Rewinds to position 0 and returns null, so whatever parses the statement
					// next starts again from the UPDATE token.
					parser.seek(0);
				}
			}	
			else if(StringUtils.equalsIgnoreCase(t.text, "USE"))
			{
				// e.g. "USE CATALOG main"
				
				parser.next();
				
				// After USE, the next token must be CATALOG. For "USE CATALOG main", t2 is "main"
				// and becomes the catalog name. Any tokens after the name are drained, and the
				// method returns early.
				if(parser.next().is("CATALOG"))
				{
					Token t2 = parser.next();
					// END means nothing follows CATALOG, so control falls through to the rewind
					// below.
					if(t2 != Token.END)
					{
						stmt = new UseCatalogStatement(this, t2.text);
						
						while(!parser.isEnd())
						{
							parser.next();
						}
						
						return stmt;
					}
				}
				
				parser.seek(0); // failed to recognize; rewind and bail
			}
		}
		
		return stmt;
	}
	
	
	/**
	 * Parses a column definition and then skips a trailing "COMMENT ..." clause,
	 * whose text is ignored.
	 */
	@Override
	@SuppressWarnings("RedundantThrows")
	public ColumnDefinition parseColumn(SqlTokenizer parser) throws Exception
	{
		ColumnDefinition def = DialectParsing.readColumnDefinition(parser, this);
		
		if(parser.peek().is("COMMENT"))
		{
			parser.next(); // skip "COMMENT"
			// The token after COMMENT is read as a single token and discarded, so the returned
			// definition carries no comment.
			String comment = parser.next().text; // skip comment
		}
		
		return def;
	}
	

	/**
	 * Emits a fragment with a leading space for ADD, ALTER and RENAME column and for RENAME table.
	 * Other action types, and actions that are not TableAlterAction, go to the base dialect.
	 */
	@Override
	public String alterActionToSql(AlterAction action) throws Exception
	{
		if(action instanceof TableAlterAction)
		{
			TableAlterAction alterAction = (TableAlterAction) action;
			ColumnList columns = alterAction.getColumns();
			
			AlterActionType actionType = alterAction.getActionType();
			
			if(actionType == AlterActionType.ADD_COLUMN)
			{
				StringBuilder s = new StringBuilder();
				int columnCount = columns.size();
				// One column gives " ADD COLUMN (<def>)", and two give " ADD COLUMNS (<def>,
				// <def>)"; both forms share the closing parenthesis appended after the branches.
				if(columnCount == 1)
				{
					s.append(" ADD COLUMN (");
					s.append(columnDefinitionToSql((ColumnDefinition) columns.get(0), actionType));
				}
				else if(columnCount <= 1)
				{
					// Reached only when the list is empty, since a count of 1 is handled above.
					throw new FeedException("DatabricksDialect", "Alter column action must have one or more column definitions.");
				}
				else
				{
					s.append(" ADD COLUMNS (");
					for(int i=0; i<columnCount; i++)
					{
						s.append(columnDefinitionToSql((ColumnDefinition) columns.get(i), actionType));
						if(i < columnCount -1)
						{
							s.append(", ");
						}
					}
				}
				s.append(")");
				
				return s.toString();
			}
			else if(alterAction.getActionType() == AlterActionType.ALTER_COLUMN)
			{
				// ALTER_COLUMN requires exactly one column. With nullable true the result is "
				// CHANGE COLUMN <name> DROP NOT NULL", with no type.
				if(columns.size() != 1)
					throw new FeedException("DatabricksDialect", "Alter column action must have one column definition.");
					
				StringBuilder s = new StringBuilder();
				s.append(" CHANGE COLUMN ");
				s.append(columnDefinitionToSql((ColumnDefinition) columns.get(0), actionType));
				
				return s.toString();
			}
			else if(actionType == AlterActionType.RENAME_COLUMN)
			{
				// The cast relies on RENAME_COLUMN actions being RenameColumnAction instances, as
				// parseAlterAction builds them.
				RenameColumnAction _rename = (RenameColumnAction) alterAction;
				StringBuffer s = new StringBuffer();
				
				s.append(" RENAME COLUMN ");
				// Both the old and new names are normalized and then quoted with the same quoter.
				s.append(identifierQuote.quote(Identifiers.normalize(_rename.getOldName().getName(), identifierQuote)));
				s.append(" TO ").append(identifierQuote.quote(Identifiers.normalize(_rename.getNewName().getName(), identifierQuote)));
				
				return s.toString();
			}
			else if(actionType == AlterActionType.RENAME_TABLE)
			{
				RenameTableAction renameAction = (RenameTableAction) alterAction;
				StringBuffer dst = new StringBuffer();
				
				dst.append(" RENAME TO ");
				
				// The formatter gets this dialect's quoter, so the table name is quoted the same
				// way as column names.
				TableNameFormatter nameFormatter = TableNameFormatter.create();
				nameFormatter.setQuoter(identifierQuote);
				dst.append(nameFormatter.format(renameAction.getTableName()));
				
				return dst.toString();
			}
		}
			
		return super.alterActionToSql(action);
	}
	
	/**
	 * Always writes the quoted name. The type is added only for ADD_COLUMN and the NOT NULL clause
	 * only for ALTER_COLUMN, so any other action yields just the name. This mirrors what
	 * parseColumnDefinition reads for each action.
	 */
	private String columnDefinitionToSql(ColumnDefinition column, AlterActionType action) throws Exception
	{
		StringBuilder s = new StringBuilder();
		
		// <col-name> <col-type>
		s.append(identifierQuote.quote(Identifiers.normalize(column.name, identifierQuote)));
		if(action == AlterActionType.ADD_COLUMN)
		{
			s.append(" ").append(SqlDialectHelper.formatType(column.type, column.precision, column.scale));
		}
		
		// "DROP NOT NULL" / "SET NOT NULL"
		if(action == AlterActionType.ALTER_COLUMN)
		{
			// nullable true removes the constraint (DROP NOT NULL), and false adds it (SET NOT
			// NULL).
			if(column.nullable)
			{
				s.append(" DROP NOT NULL");
			}
			else
			{
				s.append(" SET NOT NULL");
			}
		}
	
		return s.toString();
	}
	
	@Override
	public AlterAction parseAlterAction(SqlTokenizer parser) throws Exception
	{
		Token t = parser.peek();
		
		if(t.is("ADD"))
		{
			// "ADD COLUMN(S) (<columnDef> [, ...])"
			ColumnList cols = new ColumnList<>();
			
			parser.next();
			
			Token t2 = parser.peek();
			// COLUMN and COLUMNS are both accepted whatever the number of definitions, and both
			// give the same AddColumnsAction.
			if(t2.is("COLUMN") || t2.is("COLUMNS"))
			{
				parser.next(); // skip COLUMN(S)
				
				parser.expect("(");
				// Reads comma-separated definitions until no comma follows, then requires the
				// closing parenthesis.
				do
				{
					cols.add(parseColumnDefinition(parser, AlterActionType.ADD_COLUMN));
					
					if(parser.peek().is(","))
					{
						parser.next(); // skip comma
						continue;
					}
					break;
				}
				while(false == parser.isEnd());
				parser.expect(")");
			}
			else
			{
				throw new FeedException("DatabricksDialect", "Unsupported type of ALTER action: ADD " + t2.toString());
			}
			
			return new AddColumnsAction(cols, false, false);
		}
		else if(t.is("CHANGE") || t.is("ALTER")) // "CHANGE" or "ALTER"
		{
			// CHANGE and ALTER are treated alike, and each must be followed by COLUMN and exactly
			// one definition.
			parser.next(); // skip CHANGE / ALTER
			
			Token t2 = parser.peek();
			if(t2.is("COLUMN"))
			{
				parser.next(); // skip COLUMN
				
				ColumnList cols = new ColumnList<>();
				cols.add(parseColumnDefinition(parser, AlterActionType.ALTER_COLUMN));

				return new AlterColumnAction(cols);
			}
			else
			{
				throw new FeedException("DatabricksDialect", "Unsupported type of ALTER action: CHANGE " + t2.toString());
			}
		}
		else if(t.is("RENAME"))
		{
			parser.next(); // skip "RENAME"
			
			Token t2 = parser.peek();
			if(t2.is("TO"))
			{
				// rename table
				parser.next(); // skip "TO"

				TableName tn = DialectParsing.readTableName(parser, this);
				// Rebuilds the TableName from the catalog, schema and name parts of the parsed
				// name.
				return new RenameTableAction(new TableName(tn.getCatalog(), tn.getSchema(), tn.getName(), tn.getName()));
				
			}
			else if(t2.is("COLUMN"))
			{
				// rename column
				parser.next(); // skip "COLUMN"
				
				ColumnName oldName = DialectParsing.readColumnName(parser, this);
				parser.expect("TO"); // skip "TO"
				// The new name is one identifier token, while the old name is read with
				// readColumnName.
				String newName = SqlDialectHelper.identifierName(parser.next(), this);
				
				return new RenameColumnAction(oldName, new ColumnName(newName));
			}
		}
		
		// Any other leading token, or RENAME followed by something other than TO or COLUMN, is
		// handed to the base dialect.
		return super.parseAlterAction(parser);
	}
	
	private ColumnDefinition parseColumnDefinition(SqlTokenizer parser, AlterActionType action) throws Exception
	{
		// <columnName> [<columnType>] [SET NOT NULL | DROP NOT NULL]
		
		Token columnName = parser.next();
		ColumnDefinition column = new ColumnDefinition();
		
		column.name = SqlDialectHelper.identifierName(columnName, this);
		
		if(action == AlterActionType.ADD_COLUMN)
		{
			// <columnType>
			DataType type = SqlDialectHelper.parseType(parser, null);
			
			// The first type argument becomes the precision and the second the scale. For example,
			// DECIMAL(10,2) gives precision 10 and scale 2, while INT leaves both unset.
			column.type = type.getBaseType();
			if(type.getArguments().length >= 1)
				column.precision = type.getArguments()[0];
			if(type.getArguments().length >= 2)
				column.scale = type.getArguments()[1];
		}
		
		if(action == AlterActionType.ALTER_COLUMN)
		{
			// change column:
			//		SET NOT NULL | DROP NOT NULL
			
			Token t = parser.peek();
			// SET NOT NULL makes nullable false and DROP NOT NULL makes it true. Without either
			// clause, nullable keeps its initial value from new ColumnDefinition().
			if(t.is("SET") || t.is("DROP"))
			{
				boolean isSet = t.is("SET") ? true : false;
				parser.next(); // skip SET / DROP
				
				// If NOT does not follow, the SET or DROP token has already been consumed and
				// nullable is left unchanged.
				if(parser.peek().is("NOT"))
				{
					parser.next(); // skip NOT
					parser.expect("NULL"); // skip NULL
					
					column.nullable = isSet ? false : true;
				}
			}
		}
		
		return column;
	}
}
