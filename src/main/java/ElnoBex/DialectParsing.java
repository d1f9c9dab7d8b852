/*
 * Reads SQL by recursive descent from a SqlTokenizer; each reader consumes only what it recognises
 * and leaves the tokenizer on the next token. Conditions descend by precedence: readCondition (OR)
 * calls readAnd, then readNot, readPredicate, readSum (+, -), readProduct (*, /, %) and
 * readPrimary, so AND binds tighter than OR and * tighter than +. Arithmetic becomes FunctionCall
 * nodes named by the operator text. Dotted names are right-aligned into catalog, schema and name
 * slots. Subqueries go to QueryStatement.read and keep their source text too.
 */
package ElnoBex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The recursive-descent readers shared by the statement nodes and dialects: names, column
 * definitions and expressions. Expressions cover columns, literals, "?" parameters, function
 * calls (with DISTINCT arguments), arithmetic (+, -, *, /, %), comparisons, LIKE, IS [NOT] NULL,
 * IN with a subquery or a list, EXISTS, NOT, AND and OR; anything else (CASE, window functions)
 * fails the parse.
 */
public class DialectParsing
{
	/**
	 * Words that end an expression or a table reference: readAlias won't take one as a bare alias
	 * and readPrimary won't take one as a column, so in "FROM t WHERE x" WHERE is not read as the
	 * alias of t.
	 */
	private static final Set<String> RESERVED = new HashSet<>(Arrays.asList(
		"SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "LIMIT", "UNION", "INTERSECT", "EXCEPT",
		"MINUS", "AND", "OR", "NOT", "ON", "USING", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS",
		"NATURAL", "LATERAL", "AS", "SET", "VALUES", "WHEN", "THEN", "ELSE", "END", "CASE", "IS", "IN",
		"LIKE", "BETWEEN", "EXISTS", "INTERVAL", "WINDOW", "OVER", "DISTINCT", "ALL", "BY", "ASC", "DESC"));

	/** Consumes the next token when it is {@code s}. */
	static boolean skip(SqlTokenizer parser, String s)
	{
		// peek does not consume, so a false return leaves the tokenizer unchanged and callers can
		// try several keywords in turn.
		if(parser.peek().is(s))
		{
			parser.next();
			return true;
		}
		return false;
	}

	/** Reads a column definition: name, type, then NOT NULL, NULL or PRIMARY KEY. */
	public static ColumnDefinition readColumnDefinition(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		ColumnDefinition def = new ColumnDefinition();
		def.name = SqlDialectHelper.identifierName(parser.next(), dialect);
		DataType type = SqlDialectHelper.parseType(parser, dialect);
		def.type = type.getBaseType();
		// Arguments map by position: DECIMAL(10,2) gives precision 10 and scale 2, and a type
		// without arguments sets neither.
		if(type.getArguments().length >= 1)
			def.precision = type.getArguments()[0];
		if(type.getArguments().length >= 2)
			def.scale = type.getArguments()[1];
		// The modifiers may come in any order and repeat, and the last nullability wins: "INT NULL
		// NOT NULL" ends with nullable false.
		while(true)
		{
			if(skip(parser, "NOT"))
			{
				parser.expect("NULL");
				def.nullable = false;
			}
			else if(skip(parser, "NULL"))
				def.nullable = true;
			else if(skip(parser, "PRIMARY"))
			{
				parser.expect("KEY");
				def.key = true;
			}
			else
				break;
		}
		return def;
	}

	/** Reads [catalog.][schema.]name. */
	public static TableName readTableName(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		String[] parts = readParts(parser, dialect);
		if(parts.length > 3)
			throw new FeedException("SqlParser", "Too many name parts in a table name.");
		String[] p = new String[3];
		// Parts are right-aligned so the last one is always the name: "s.t" fills slots 1 and 2,
		// giving catalog null, schema "s", name "t".
		System.arraycopy(parts, 0, p, 3 - parts.length, parts.length);
		return new TableName(p[0], p[1], p[2]);
	}

	/** Reads [table.]column and keeps the column name. */
	public static ColumnName readColumnName(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		String[] parts = readParts(parser, dialect);
		// Only the last part is kept, so "t.c" and "c" give the same column name.
		return new ColumnName(parts[parts.length - 1]);
	}

	private static String[] readParts(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		java.util.List<String> parts = new java.util.ArrayList<>();
		do
		{
			// Each dot asks for one more part; the count is not limited here, so callers check it.
			parts.add(SqlDialectHelper.identifierName(parser.next(), dialect));
		}
		while(skip(parser, "."));
		return parts.toArray(new String[0]);
	}

	/** Reads a table (or table-valued function) with an optional alias. */
	static TableName readTableReference(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		TableName name = readTableName(parser, dialect);
		FunctionCall function = null;
		// Only an unqualified name followed by "(" is read as a table-valued function; after "s.f"
		// the "(" is left for the caller.
		if(name.getCatalog() == null && name.getSchema() == null && skip(parser, "("))
			function = new FunctionCall(name.getName(), readArguments(parser, dialect));
		String alias = readAlias(parser);
		if(function != null)
			return new TableName(function, alias);
		return alias == null ? name : new TableName(name.getCatalog(), name.getSchema(), name.getName(), alias);
	}

	private static String readAlias(SqlTokenizer parser) throws Exception
	{
		// After AS any token is taken as the alias, keyword or not; without AS only a quoted
		// identifier or a non-reserved word is, and that one is returned as its raw token text.
		if(skip(parser, "AS"))
			return SqlDialectHelper.identifierName(parser.next(), null);
		Token t = parser.peek();
		if(t.type == TokenType.QuotedIdentifier || (t.type == TokenType.Identifier && !RESERVED.contains(t.text.toUpperCase(Locale.ROOT))))
			return parser.next().text;
		return null;
	}

	/** Reads a select-list item with its optional alias. */
	static SelectColumn readSelectItem(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		// A select item is read as a full condition, so "a = b" passes when the node is a
		// SelectColumn; any other node kind is refused.
		Condition c = readCondition(parser, dialect);
		if(!(c instanceof SelectColumn))
			throw new FeedException("SqlParser", "Unsupported select item.");
		String alias = readAlias(parser);
		if(alias != null)
			c.setOptions(new Expression.Options(alias));
		return (SelectColumn) c;
	}

	/** Reads an expression or condition. */
	static Condition readCondition(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		Condition left = readAnd(parser, dialect);
		// The loop builds left-associatively: "a OR b OR c" becomes ((a OR b) OR c).
		while(skip(parser, "OR"))
			left = new CompoundCondition(left, ConditionOperator.Or, readAnd(parser, dialect));
		return left;
	}

	private static Condition readAnd(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		Condition left = readNot(parser, dialect);
		while(skip(parser, "AND"))
			left = new CompoundCondition(left, ConditionOperator.And, readNot(parser, dialect));
		return left;
	}

	private static Condition readNot(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		if(!skip(parser, "NOT"))
			return readPredicate(parser, dialect);
		// NOT recurses, so "NOT NOT a = 1" negates twice and ends as plain a = 1.
		return negate(readNot(parser, dialect));
	}

	/** A comparison negated; an AND or OR of them negated term by term ("NOT (a OR b)" is "NOT a AND NOT b"). */
	private static Condition negate(Condition c) throws Exception
	{
		if(c instanceof CompoundCondition)
		{
			CompoundCondition cc = (CompoundCondition) c;
			// Applied down the whole tree, so every And and Or swaps: "NOT (a = 1 AND b LIKE 'x')"
			// becomes (a = 1 negated) OR (b LIKE 'x' negated).
			return new CompoundCondition(negate(cc.getLeft()), cc.getOperator() == ConditionOperator.And ? ConditionOperator.Or : ConditionOperator.And, negate(cc.getRight()));
		}
		if(!(c instanceof ComparisonCondition))
			throw new FeedException("SqlParser", "NOT is supported before a comparison, AND or OR only.");
		ComparisonCondition cc = (ComparisonCondition) c;
		// Only the negated flag flips; the operator stays, so "NOT a = 1" is EQUAL with negated
		// true.
		return new ComparisonCondition(cc.getLeft(), cc.getOperator(), !cc.isNegated(), cc.getRight(), cc.getOptions());
	}

	private static Condition readPredicate(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		if(skip(parser, "EXISTS"))
		{
			parser.expect("(");
			// EXISTS has no left operand; the subquery sits on the right.
			return new ComparisonCondition(null, ComparisonOperator.EXISTS, false, readSubQuery(parser, dialect), null);
		}
		// The left side is read at sum level, so in "a + 1 = b" the comparison takes the whole
		// sum.
		Condition left = readSum(parser, dialect);
		Token t = parser.peek();
		ComparisonOperator op = null;
		if(t.is("=") || t.is("=="))
			op = ComparisonOperator.EQUAL;
		else if(t.is("<>") || t.is("!="))
			op = ComparisonOperator.NOT_EQUAL;
		else if(t.is("<"))
			op = ComparisonOperator.LESS;
		else if(t.is("<="))
			op = ComparisonOperator.LESS_EQUAL;
		else if(t.is(">"))
			op = ComparisonOperator.GREATER;
		else if(t.is(">="))
			op = ComparisonOperator.GREATER_EQUAL;
		else if(t.is("<=>"))
			op = ComparisonOperator.NULL_SAFE_EQUAL;
		// At most one comparison operator is consumed; in "a = b = c" the second "=" is left for
		// the caller.
		if(op != null)
		{
			parser.next();
			return new ComparisonCondition(left, op, false, readSum(parser, dialect), null);
		}
		if(skip(parser, "IS"))
		{
			boolean not = skip(parser, "NOT");
			parser.expect("NULL");
			// IS NOT NULL is the IS_NULL operator with the negated flag set.
			return new ComparisonCondition(left, ComparisonOperator.IS_NULL, not, null, null);
		}
		// This NOT is the infix form "x NOT LIKE" or "x NOT IN"; it is consumed before looking for
		// LIKE or IN, so a NOT followed by neither fails below.
		boolean not = skip(parser, "NOT");
		if(skip(parser, "LIKE"))
			return new ComparisonCondition(left, ComparisonOperator.LIKE, not, readSum(parser, dialect), null);
		if(skip(parser, "IN"))
		{
			parser.expect("(");
			if(!parser.peek().is("SELECT"))
				return new ComparisonCondition(left, ComparisonOperator.IN, not, new FunctionCall("", readArguments(parser, dialect)), null);
			return new ComparisonCondition(left, ComparisonOperator.IN, not, readSubQuery(parser, dialect), null);
		}
		if(not)
			throw new FeedException("SqlParser", "Unexpected NOT.");
		return left;
	}

	/** Reads terms joined by + and -. */
	private static Condition readSum(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		Condition left = readProduct(parser, dialect);
		while(parser.peek().is("+") || parser.peek().is("-"))
			left = operator(parser.next().text, left, readProduct(parser, dialect));
		return left;
	}

	/** Reads factors joined by *, / and %. */
	private static Condition readProduct(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		Condition left = readPrimary(parser, dialect);
		while(parser.peek().is("*") || parser.peek().is("/") || parser.peek().is("%"))
			left = operator(parser.next().text, left, readPrimary(parser, dialect));
		return left;
	}

	private static FunctionCall operator(String op, Condition... operands)
	{
		ExpressionList args = new ExpressionList();
		args.addAll(Arrays.asList(operands));
		// Binary operators pass two operands; unary minus passes one.
		return new FunctionCall(op, args);
	}

	/** Reads "query )" after an opening parenthesis. */
	private static SubQuery readSubQuery(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		Token first = parser.peek();
		QueryStatement q = QueryStatement.read(parser, dialect);
		// previous() is the query's last token, so the kept text is the query without its
		// parentheses, before ")" is checked.
		String sql = parser.textBetween(first, parser.previous());
		parser.expect(")");
		return new SubQuery(q, sql);
	}

	private static ExpressionList readArguments(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		ExpressionList args = new ExpressionList();
		// "f()" yields an empty list with the ")" already consumed.
		if(skip(parser, ")"))
			return args;
		if(skip(parser, "DISTINCT"))
		{
			ExpressionList inner = new ExpressionList();
			do
			{
				inner.add(readCondition(parser, dialect));
			}
			while(skip(parser, ","));
			// DISTINCT covers the whole list: "COUNT(DISTINCT a, b)" gives one argument, a
			// DISTINCT call holding a and b.
			args.add(new FunctionCall("DISTINCT", inner));
		}
		else
		{
			do
			{
				args.add(readCondition(parser, dialect));
			}
			while(skip(parser, ","));
		}
		parser.expect(")");
		return args;
	}

	private static Condition readPrimary(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		// The token is consumed unconditionally, so the error at the end names the token that was
		// taken.
		Token t = parser.next();
		switch(t.type)
		{
			case Parameter:
				return parser.newParameter();
			case String:
				return new LiteralExpression(new Literal(LiteralType.STRING, t.text));
			case Number:
				return new LiteralExpression(new Literal(LiteralType.NUMBER, t.text));
			case Symbol:
				if(t.is("*"))
					return new AllColumns(null);
				if(t.is("-") && parser.peek().type == TokenType.Number)
					return new LiteralExpression(new Literal(LiteralType.NUMBER, "-" + parser.next().text));
				if(t.is("-"))
					return operator("-", readPrimary(parser, dialect));
				if(t.is("("))
				{
					// A parenthesis starting with SELECT is a scalar subquery; otherwise it only
					// groups.
					if(parser.peek().is("SELECT"))
						return readSubQuery(parser, dialect);
					Condition c = readCondition(parser, dialect);
					parser.expect(")");
					return c;
				}
				break;
			case Identifier:
				String word = t.text.toUpperCase(Locale.ROOT);
				if(parser.peek().is("("))
				{
					parser.next();
					// A word followed by "(" is a call even if it is reserved, and keeps its
					// written case.
					return new FunctionCall(t.text, readArguments(parser, dialect));
				}
				if(word.equals("NULL"))
					return new LiteralExpression(new Literal(LiteralType.NULL, "NULL"));
				if(word.equals("TRUE") || word.equals("FALSE"))
					return new LiteralExpression(new Literal(LiteralType.BOOLEAN, word));
				// DATE or TIMESTAMP is a typed literal only when a string follows; otherwise the
				// word is read as a column.
				if((word.equals("DATE") || word.equals("TIMESTAMP")) && parser.peek().type == TokenType.String)
					return new LiteralExpression(new Literal(word.equals("DATE") ? LiteralType.DATE : LiteralType.TIMESTAMP, parser.next().text));
				if(RESERVED.contains(word))
					break;
				return readColumn(parser, t);
			case QuotedIdentifier:
				// A quoted identifier is a column even when its text is a keyword.
				return readColumn(parser, t);
			default:
				break;
		}
		throw new FeedException("SqlParser", "Unexpected " + t);
	}

	/** [catalog.][schema.][table.]column, or [table.]* */
	private static Condition readColumn(SqlTokenizer parser, Token first) throws Exception
	{
		java.util.List<String> parts = new java.util.ArrayList<>();
		parts.add(first.text);
		while(skip(parser, "."))
		{
			if(skip(parser, "*"))
				return new AllColumns(tableOf(parts, parts.size()));
			parts.add(SqlDialectHelper.identifierName(parser.next(), null));
		}
		// Four parts at most: catalog.schema.table.column.
		if(parts.size() > 4)
			throw new FeedException("SqlParser", "Too many name parts in a column name.");
		// All parts but the last name the table: "t.c" gives table t and column c, while plain "c"
		// gives no table.
		return new ColumnExpression(tableOf(parts, parts.size() - 1), parts.get(parts.size() - 1));
	}

	private static TableName tableOf(java.util.List<String> parts, int count)
	{
		if(count == 0)
			return null;
		String[] p = new String[3];
		for(int i = 0; i < count; i++)
			p[3 - count + i] = parts.get(i);
		return new TableName(p[0], p[1], p[2]);
	}
}
