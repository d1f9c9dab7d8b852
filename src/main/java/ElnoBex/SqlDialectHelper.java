package ElnoBex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for dialects: column types and identifier tokens.
 */
public class SqlDialectHelper
{
	/** "TYPE", "TYPE(p)" or "TYPE(p,s)"; no arguments when precision is 0. */
	public static String formatType(String type, int precision, int scale)
	{
		if(precision <= 0)
			return type;
		return type + "(" + precision + (scale > 0 ? "," + scale : "") + ")";
	}

	/** The name held by a plain or quoted identifier token. */
	public static String identifierName(Token token, SqlDialect dialect) throws Exception
	{
		if(token.type != TokenType.Identifier && token.type != TokenType.QuotedIdentifier)
			throw new FeedException("SqlParser", "Expected a name but found " + token);
		return token.text;
	}

	/**
	 * Reads a column type: a name, then either numeric arguments in parentheses or, for complex
	 * types, a &lt;...&gt; part that stays in the base name as written ("ARRAY<STRING>").
	 */
	public static DataType parseType(SqlTokenizer parser, SqlDialect dialect) throws Exception
	{
		Token t = parser.next();
		if(t.type != TokenType.Identifier)
			throw new FeedException("SqlParser", "Expected a type name but found " + t);
		String base = t.text.toUpperCase(Locale.ROOT);
		List<Integer> args = new ArrayList<>();
		if(parser.peek().is("<"))
		{
			Token first = parser.next();
			Token last = first;
			int depth = 1;
			while(depth > 0)
			{
				last = parser.next();
				if(last == Token.END)
					throw new FeedException("SqlParser", "Unterminated type " + base);
				depth += last.is("<") ? 1 : last.is(">") ? -1 : 0;
			}
			base += parser.textBetween(first, last);
		}
		else if(parser.peek().is("("))
		{
			parser.next();
			do
			{
				Token n = parser.next();
				if(n.type != TokenType.Number)
					throw new FeedException("SqlParser", "Expected a number in type " + base + " but found " + n);
				args.add(Integer.parseInt(n.text));
			}
			while(DialectParsing.skip(parser, ","));
			parser.expect(")");
		}
		int[] a = new int[args.size()];
		for(int i = 0; i < a.length; i++)
			a[i] = args.get(i);
		return new DataType(base, a);
	}
}
