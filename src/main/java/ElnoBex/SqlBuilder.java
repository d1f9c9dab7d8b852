/*
 * Turns parsed statement nodes back into SQL text. Identifiers are quoted through the dialect, or
 * SqlDialect.DEFAULT when none is given, and values are formatted under the current SqlOptions.
 * getSql() writes the stored statement and lets the table, select list, WHERE and GROUP BY set on
 * the builder replace the node's own; generate() and nested statements ignore those replacements.
 * appendStatement dispatches on the statement type and appendExpression on the expression type,
 * while appendOperand adds the parentheses that precedence needs. setStatement clears the
 * replacement parts, so they must be set after it.
 */
package ElnoBex;

/**
 * Writes SQL text from statement nodes and expressions, quoting names with the dialect. The
 * statement set with setStatement is written by getSql(); setTable, setColumns, setCriteria
 * and setGroupBy replace the matching part of it. With no statement, a table set alone gives
 * the head of an INSERT ("INSERT INTO t "), the column list set with setColumnList after it.
 */
public class SqlBuilder
{
	/** Factory of the default options. */
	public static final class Options
	{
		public static SqlOptions defaults()
		{
			return new SqlOptions();
		}
	}

	private final Object session;
	private final SqlDialect dialect;
	private SqlOptions options = Options.defaults();
	private SqlStatement statement;
	private TableName table;
	private ExpressionList columns;
	private Condition criteria;
	private ExpressionList groupBy;
	private ColumnList columnList;
	/**
	 * Starts true, so the catalog is written unless setLegacyDataModel(false) is called.
	 */
	private boolean legacyDataModel = true;
	private boolean explicitColumns;
	private boolean insertMode;
	/**
	 * Read only by appendDelimited, which writes raw text fields instead of SQL literals when this
	 * is set.
	 */
	private boolean uploadMode;

	public SqlBuilder(Object session, SqlDialect dialect)
	{
		this.session = session;
		this.dialect = dialect;
	}

	public SqlDialect getDialect()
	{
		return dialect;
	}

	public void setOptions(SqlOptions options)
	{
		this.options = options;
	}

	/**
	 * False for the non-legacy data model, where the catalog shown to callers is not a server
	 * catalog: table names are then written without it.
	 */
	public void setLegacyDataModel(boolean legacyDataModel)
	{
		this.legacyDataModel = legacyDataModel;
	}

	public void setExplicitColumns(boolean explicitColumns)
	{
		this.explicitColumns = explicitColumns;
	}

	public void setInsertMode(boolean insertMode)
	{
		this.insertMode = insertMode;
	}

	public void setUploadMode(boolean uploadMode)
	{
		this.uploadMode = uploadMode;
	}

	public void setStatement(SqlStatement statement)
	{
		this.statement = statement;
		// Clears replacement parts left from an earlier statement, so a setTable or setColumns
		// call made before setStatement is lost.
		this.table = null;
		this.columns = null;
		this.criteria = null;
		this.groupBy = null;
	}

	public void setTable(TableName table)
	{
		this.table = table;
	}

	public void setColumns(ExpressionList columns)
	{
		this.columns = columns;
	}

	public void setCriteria(Condition criteria)
	{
		this.criteria = criteria;
	}

	public void setGroupBy(ExpressionList groupBy)
	{
		this.groupBy = groupBy;
	}

	/** The select list set with setColumns, or null. */
	protected ExpressionList getColumns()
	{
		return columns;
	}

	public void setColumnList(ColumnList columnList)
	{
		this.columnList = columnList;
	}

	/** The SQL of the statement set (with the parts set replacing its own). */
	public String getSql() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		if(statement == null)
		{
			// Without a statement the builder can only write the head of an INSERT, and that needs
			// a table.
			if(table == null)
				throw new FeedException("SqlBuilder", "No statement to write.");
			// Example: table t with column list (a, b) gives INSERT INTO t (a, b) with each name
			// quoted by the dialect and a trailing space. The caller appends VALUES or a query
			// after it.
			sb.append("INSERT INTO ").append(formatTable(table, false)).append(' ');
			appendColumnNames(columnList, sb);
			return sb.toString();
		}
		// true makes the parts set on the builder replace the statement's own at the top level.
		appendStatement(statement, true, sb);
		return sb.toString();
	}

	/** The SQL of a statement node; the parts set on the builder are not used. */
	public String generate(SqlStatement node) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		appendStatement(node, false, sb);
		return sb.toString();
	}

	/** The values of a list, comma separated (a (name, value) column gives its value). */
	public String formatValues(ExpressionList values) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		appendValues(values, sb);
		return sb.toString();
	}

	public void appendValues(ExpressionList values, StringBuilder sb) throws Exception
	{
		for(int i = 0; i < values.size(); i++)
		{
			if(i > 0)
				sb.append(", ");
			// valueOf unwraps a (name, value) column, so a SET or VALUES item writes its value,
			// not its name.
			appendExpression(valueOf((Expression) values.get(i)), sb);
		}
	}

	/**
	 * The values as one delimited text line (upload mode: CSV fields as the load script reads
	 * them, quote ` and escape \: quoted when they hold the separator, a quote, a backslash or a
	 * line break, NULL empty); otherwise as SQL literals.
	 */
	public void appendDelimited(ExpressionList values, StringBuilder sb, String separator) throws Exception
	{
		for(int i = 0; i < values.size(); i++)
		{
			if(i > 0)
				sb.append(separator);
			Expression e = valueOf((Expression) values.get(i));
			// A parameter gives its bound value and any other expression its literal. When there
			// is no literal, as with an unbound parameter or a non-literal expression, the item is
			// written in SQL form below, so an unbound parameter becomes "?".
			Literal lit = e instanceof ParameterExpression ? ((ParameterExpression) e).getValue() : e.getLiteral();
			if(!uploadMode || lit == null)
			{
				appendExpression(e, sb);
				continue;
			}
			String text = lit.toText("");
			// Example with separator ",": the text a\b,c becomes `a\\b,c`. Backslashes are doubled
			// before backticks are escaped; the other order would double the backslash just added
			// in front of a backtick.
			if(text.contains(separator) || text.contains("`") || text.contains("\\") || text.contains("\n") || text.contains("\r"))
				text = "`" + text.replace("\\", "\\\\").replace("`", "\\`") + "`";
			sb.append(text);
		}
	}

	public String formatCondition(Condition condition) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		appendExpression(condition, sb);
		return sb.toString();
	}

	private static Expression valueOf(Expression e)
	{
		if(e instanceof ColumnExpression && ((ColumnExpression) e).getValue() != null)
			return ((ColumnExpression) e).getValue();
		return e;
	}

	private SqlDialect dialect()
	{
		// A null dialect falls back to SqlDialect.DEFAULT, so quoting always has a dialect.
		return dialect != null ? dialect : SqlDialect.DEFAULT;
	}

	private String quote(String name)
	{
		return dialect().quoteIdentifier(name);
	}

	private String formatTable(TableName t, boolean withAlias)
	{
		StringBuilder s = new StringBuilder();
		// A table-valued function is written as name(args), with its arguments as values, and is
		// neither qualified nor quoted.
		if(t.isFunction())
			s.append(t.getFunction().getName()).append(formatArguments(t.getFunction()));
		else
		{
			// With qualified names, null or empty parts are skipped and a dot is added only
			// between parts that are written. Schema s and name t with no catalog therefore give
			// s.t, each part quoted.
			String[] parts = options.isQualifiedNames()
					? new String[] { legacyDataModel ? t.getCatalog() : null, t.getSchema(), t.getName() }
					: new String[] { t.getName() };
			for(String part : parts)
			{
				if(part == null || part.isEmpty())
					continue;
				if(s.length() > 0)
					s.append('.');
				s.append(quote(part));
			}
		}
		// Only FROM, UPDATE, DELETE, MERGE and USING tables ask for the alias. INSERT, ALTER and
		// DROP targets and column qualifiers are written without it.
		if(withAlias && t.getAlias() != null)
			s.append(" AS ").append(quote(t.getAlias()));
		return s.toString();
	}

	private String formatArguments(FunctionCall f)
	{
		StringBuilder s = new StringBuilder("(");
		try
		{
			appendValues(f.getArguments(), s);
		}
		catch(Exception ex)
		{
			// formatTable calls this and declares no exceptions, so a failure while writing the
			// arguments is rethrown unchecked.
			throw new IllegalStateException(ex);
		}
		return s.append(")").toString();
	}

	private void appendColumnNames(java.util.List names, StringBuilder sb)
	{
		// A null or empty list writes nothing, so the statement is written without a column list.
		if(names == null || names.isEmpty())
			return;
		sb.append('(');
		for(int i = 0; i < names.size(); i++)
			sb.append(i > 0 ? ", " : "").append(quote(String.valueOf(names.get(i))));
		// The trailing space separates the list from the VALUES or query that follows.
		sb.append(") ");
	}

	private void appendStatement(SqlStatement node, boolean useParts, StringBuilder sb) throws Exception
	{
		// The builder's table, select list, WHERE and GROUP BY replace the node's own only at the
		// top level (useParts true). Operands, subqueries and INSERT sources use their own parts.
		TableName t = useParts && table != null ? table : node.getTable();
		if(node instanceof SelectStatement)
		{
			SelectStatement s = (SelectStatement) node;
			ExpressionList cols = useParts && columns != null ? columns : s.getColumns();
			Condition where = useParts && criteria != null ? criteria : s.getCriteria();
			ExpressionList group = useParts && groupBy != null ? groupBy : s.getGroupBy();
			sb.append("SELECT ");
			if(s.isDistinct())
				sb.append("DISTINCT ");
			for(int i = 0; i < cols.size(); i++)
			{
				if(i > 0)
					sb.append(", ");
				Expression e = (Expression) cols.get(i);
				appendExpression(e, sb);
				// The alias comes from the item's options; an item without options or without an
				// alias is written bare.
				if(e.getOptions() != null && e.getOptions().getAlias() != null)
					sb.append(" AS ").append(quote(e.getOptions().getAlias()));
			}
			if(t != null)
				sb.append(" FROM ").append(formatTable(t, true));
			if(where != null)
				appendExpression(where, sb.append(" WHERE "));
			// An empty GROUP BY list is treated the same as none.
			if(group != null && !group.isEmpty())
				appendValues(group, sb.append(" GROUP BY "));
			// HAVING, ORDER BY and LIMIT always come from the node, because the builder has no
			// replacements for them.
			if(s.getHaving() != null)
				appendExpression(s.getHaving(), sb.append(" HAVING "));
			for(int i = 0; i < s.getOrderBy().size(); i++)
			{
				SortItem item = s.getOrderBy().get(i);
				// Example: the items a DESC and b NULLS LAST give ORDER BY a DESC, b NULLS LAST.
				sb.append(i == 0 ? " ORDER BY " : ", ");
				appendExpression(item.getExpression(), sb);
				if(item.getDirection() != null)
					sb.append(' ').append(item.getDirection());
				if(item.getNullsOrder() != null)
					sb.append(" NULLS ").append(item.getNullsOrder());
			}
			if(s.getLimit() != null)
				appendExpression(s.getLimit(), sb.append(" LIMIT "));
		}
		else if(node instanceof SetOperationStatement)
		{
			SetOperationStatement s = (SetOperationStatement) node;
			// Both operands are written without the builder's replacements and without parentheses
			// around them.
			appendStatement(s.getLeft(), false, sb);
			sb.append(' ').append(s.getOperator()).append(' ');
			appendStatement(s.getRight(), false, sb);
		}
		else if(node instanceof InsertStatement)
		{
			InsertStatement s = (InsertStatement) node;
			// OVERWRITE adds the TABLE keyword and INSERT INTO does not; the target is written
			// without its alias.
			sb.append(s.isOverwrite() ? "INSERT OVERWRITE TABLE " : "INSERT INTO ").append(formatTable(t, false)).append(' ');
			appendColumnNames(s.getColumnNames(), sb);
			// A query source takes precedence over VALUES rows. With neither, only the head and
			// the column list are written.
			if(s.getSelectSource() != null)
				appendStatement(s.getSelectSource(), false, sb);
			else if(!s.getValueRows().isEmpty())
			{
				sb.append("VALUES ");
				for(int i = 0; i < s.getValueRows().size(); i++)
				{
					Expression[] row = (Expression[]) s.getValueRows().get(i);
					// Example: two rows of two values give VALUES (1, 2), (3, 4).
					sb.append(i > 0 ? ", (" : "(");
					for(int k = 0; k < row.length; k++)
						appendExpression(row[k], k > 0 ? sb.append(", ") : sb);
					sb.append(')');
				}
			}
		}
		else if(node instanceof UpdateStatement)
		{
			UpdateStatement s = (UpdateStatement) node;
			sb.append("UPDATE ").append(formatTable(t, true)).append(" SET ");
			for(int i = 0; i < s.getSetColumns().size(); i++)
			{
				ColumnExpression c = (ColumnExpression) s.getSetColumns().get(i);
				// Each SET item is a column that holds the new value. The column name is quoted
				// and written without its table.
				sb.append(i > 0 ? ", " : "").append(quote(c.getName())).append(" = ");
				appendExpression(c.getValue(), sb);
			}
			if(s.getWhere() != null)
				appendExpression(s.getWhere(), sb.append(" WHERE "));
		}
		else if(node instanceof DeleteStatement)
		{
			DeleteStatement s = (DeleteStatement) node;
			sb.append("DELETE FROM ").append(formatTable(t, true));
			if(s.getWhere() != null)
				appendExpression(s.getWhere(), sb.append(" WHERE "));
		}
		else if(node instanceof MergeStatement)
		{
			MergeStatement s = (MergeStatement) node;
			sb.append("MERGE INTO ").append(formatTable(t, true)).append(" USING ").append(formatTable(s.getSource(), true));
			if(s.getCondition() != null)
				appendExpression(s.getCondition(), sb.append(" ON "));
			// The WHEN clauses are appended as text, unchanged, after the ON condition.
			if(s.getWhenClauses() != null)
				sb.append(' ').append(s.getWhenClauses());
		}
		else if(node instanceof AlterTableStatement)
		{
			sb.append("ALTER TABLE ").append(formatTable(t, false)).append(dialect().alterActionToSql(((AlterTableStatement) node).getAction()));
		}
		else if(node instanceof DropTableStatement)
		{
			DropTableStatement s = (DropTableStatement) node;
			sb.append("DROP TABLE ").append(s.isIfExists() ? "IF EXISTS " : "").append(formatTable(t, false)).append(s.isPurge() ? " PURGE" : "");
		}
		else if(node instanceof UseCatalogStatement)
		{
			sb.append("USE CATALOG ").append(quote(((UseCatalogStatement) node).getCatalog()));
		}
		else if(node instanceof CreateTableStatement)
		{
			// CREATE TABLE and CREATE VIEW write their own SQL, so the builder's table replacement
			// does not apply to them.
			sb.append(((CreateTableStatement) node).toSql(true));
		}
		else if(node instanceof CreateViewStatement)
		{
			sb.append(((CreateViewStatement) node).getSql());
		}
		else
			throw new FeedException("SqlBuilder", "Cannot write a " + node.getClass().getSimpleName() + ".");
	}

	private void appendExpression(Expression e, StringBuilder sb) throws Exception
	{
		if(e instanceof ParameterExpression)
		{
			Literal v = ((ParameterExpression) e).getValue();
			// A parameter is inlined as its literal only when it has a value and the options ask
			// for inline literals. Otherwise it stays a ? marker for binding.
			sb.append(v != null && options.isInlineLiterals() ? v.toSql() : "?");
		}
		else if(e instanceof LiteralExpression)
			sb.append(e.getLiteral().toSql());
		else if(e instanceof ColumnExpression)
		{
			ColumnExpression c = (ColumnExpression) e;
			TableName t = c.getTable();
			if(t != null)
			{
				// A column whose table has a non-empty alias is qualified by that alias. Otherwise
				// it is qualified by the table name as formatTable writes it.
				if(t.getAlias() != null && !t.getAlias().isEmpty())
					sb.append(quote(t.getAlias())).append('.');
				else
					sb.append(formatTable(t, false)).append('.');
			}
			sb.append(quote(c.getName()));
		}
		else if(e instanceof AllColumns)
		{
			TableName t = ((AllColumns) e).getTable();
			if(t != null)
				sb.append(formatTable(t, false)).append('.');
			sb.append('*');
		}
		else if(e instanceof FunctionCall)
		{
			FunctionCall f = (FunctionCall) e;
			// A function named DISTINCT is written as DISTINCT a, b, without parentheses.
			if(StringUtils.equalsIgnoreCase("DISTINCT", f.getName()))
				appendValues(f.getArguments(), sb.append(f.getName()).append(' '));
			else if(f.isOperator())
			{
				// A one-argument operator is written prefix, as name then operand; a two-argument
				// one is written infix, as left name right.
				if(f.getArguments().size() == 1)
					sb.append(f.getName()).append(' ');
				// Passing a null parent makes appendOperand wrap an operand that is itself an
				// operator, as in (a + b) * c.
				appendOperand((Condition) f.getArguments().get(0), null, sb);
				if(f.getArguments().size() == 2)
					appendOperand((Condition) f.getArguments().get(1), null, sb.append(' ').append(f.getName()).append(' '));
			}
			else
				sb.append(f.getName()).append(formatArguments(f));
		}
		else if(e instanceof SubQuery)
		{
			sb.append('(');
			appendStatement(((SubQuery) e).getStatement(), false, sb);
			sb.append(')');
		}
		else if(e instanceof CompoundCondition)
		{
			CompoundCondition c = (CompoundCondition) e;
			// Passing this operator lets appendOperand parenthesize an OR under an AND, as in a
			// AND (b OR c).
			appendOperand(c.getLeft(), c.getOperator(), sb);
			// Any operator other than And is written as OR.
			sb.append(c.getOperator() == ConditionOperator.And ? " AND " : " OR ");
			appendOperand(c.getRight(), c.getOperator(), sb);
		}
		else if(e instanceof ComparisonCondition)
		{
			ComparisonCondition c = (ComparisonCondition) e;
			ComparisonOperator op = c.getOperator();
			// Negated LIKE, IN, IS NULL and EXISTS are written inline, with NOT before the
			// operator or as IS NOT NULL. Any other negated comparison is wrapped whole, as in NOT
			// (a = 1).
			boolean wrap = c.isNegated() && !(op == ComparisonOperator.LIKE || op == ComparisonOperator.IN
					|| op == ComparisonOperator.IS_NULL || op == ComparisonOperator.EXISTS);
			if(wrap)
				sb.append("NOT (");
			// A comparison without a left side starts with its operator and has no leading space.
			if(c.getLeft() != null)
				appendExpression(c.getLeft(), sb);
			if(op == ComparisonOperator.IS_NULL)
				sb.append(c.isNegated() ? " IS NOT NULL" : " IS NULL");
			else
			{
				if(c.getLeft() != null)
					sb.append(' ');
				if(c.isNegated() && !wrap)
					sb.append("NOT ");
				sb.append(op.getSql()).append(' ');
				appendExpression(c.getRight(), sb);
			}
			if(wrap)
				sb.append(')');
		}
		else
			throw new FeedException("SqlBuilder", "Cannot write a " + e.getClass().getSimpleName() + ".");
	}

	/** An OR inside an AND keeps its parentheses, as does an operator inside an operator (parent null). */
	private void appendOperand(Condition c, ConditionOperator parent, StringBuilder sb) throws Exception
	{
		// Under And, an Or operand gives a AND (b OR c), while an And under Or needs no
		// parentheses. A null parent marks an operator argument, so a nested operator call is
		// wrapped.
		boolean wrap = parent == ConditionOperator.And && c instanceof CompoundCondition
				&& ((CompoundCondition) c).getOperator() == ConditionOperator.Or
				|| parent == null && c instanceof FunctionCall && ((FunctionCall) c).isOperator();
		if(wrap)
			sb.append('(');
		appendExpression(c, sb);
		if(wrap)
			sb.append(')');
	}
}
