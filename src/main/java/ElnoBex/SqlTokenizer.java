package ElnoBex;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits SQL text into tokens (Spark SQL lexical rules: backquoted names, strings in single or
 * double quotes with backslash escapes, -- and block comments) and walks them with peek/next.
 * Positional parameters ("?") are numbered in order of appearance.
 */
public class SqlTokenizer
{
	private final String sql;
	private final List<Token> tokens = new ArrayList<>();
	private final List<ParameterExpression> parameters = new ArrayList<>();
	private int pos;

	public SqlTokenizer(String sql)
	{
		this.sql = sql == null ? "" : sql;
		scan();
	}

	public Token peek()
	{
		return pos < tokens.size() ? tokens.get(pos) : Token.END;
	}

	public Token next()
	{
		Token t = peek();
		if(pos < tokens.size())
			pos++;
		return t;
	}

	/** Consumes the next token, which must be {@code s}. */
	public Token expect(String s) throws Exception
	{
		Token t = next();
		if(!t.is(s))
			throw new FeedException("SqlTokenizer", "Expected " + s + " but found " + t);
		return t;
	}

	public boolean isEnd()
	{
		return pos >= tokens.size();
	}

	/** Moves to the token with the given index (0 is the first token). */
	public void seek(int index)
	{
		pos = Math.max(0, Math.min(index, tokens.size()));
	}

	/** The token last consumed by next(). */
	Token previous()
	{
		return pos > 0 ? tokens.get(pos - 1) : Token.END;
	}

	int getPosition()
	{
		return pos;
	}

	/** The source text from the start of token {@code t} to the end. */
	String textFrom(Token t)
	{
		return t == Token.END ? "" : sql.substring(t.start).trim();
	}

	/** The source text from the start of {@code from} up to the end of {@code to}. */
	String textBetween(Token from, Token to)
	{
		return sql.substring(from.start, to.end);
	}

	/** A new parameter node for the next "?" read by the parser. */
	ParameterExpression newParameter()
	{
		ParameterExpression p = new ParameterExpression();
		parameters.add(p);
		return p;
	}

	List<ParameterExpression> getParameters()
	{
		return parameters;
	}

	private void scan()
	{
		int i = 0;
		int n = sql.length();
		while(i < n)
		{
			char c = sql.charAt(i);
			if(Character.isWhitespace(c))
			{
				i++;
			}
			else if(c == '-' && i + 1 < n && sql.charAt(i + 1) == '-')
			{
				while(i < n && sql.charAt(i) != '\n')
					i++;
			}
			else if(c == '/' && i + 1 < n && sql.charAt(i + 1) == '*')
			{
				int e = sql.indexOf("*/", i + 2);
				i = e < 0 ? n : e + 2;
			}
			else if(c == '`')
			{
				StringBuilder s = new StringBuilder();
				int j = i + 1;
				while(j < n)
				{
					char d = sql.charAt(j);
					if(d == '`')
					{
						if(j + 1 < n && sql.charAt(j + 1) == '`')
						{
							s.append('`');
							j += 2;
							continue;
						}
						break;
					}
					s.append(d);
					j++;
				}
				tokens.add(new Token(TokenType.QuotedIdentifier, s.toString(), i, Math.min(j + 1, n)));
				i = j + 1;
			}
			else if(c == '\'' || c == '"')
			{
				StringBuilder s = new StringBuilder();
				int j = i + 1;
				while(j < n)
				{
					char d = sql.charAt(j);
					if(d == '\\' && j + 1 < n)
					{
						char e = sql.charAt(j + 1);
						s.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == '0' ? '\0' : e);
						j += 2;
						continue;
					}
					if(d == c)
					{
						if(j + 1 < n && sql.charAt(j + 1) == c)
						{
							s.append(c);
							j += 2;
							continue;
						}
						break;
					}
					s.append(d);
					j++;
				}
				tokens.add(new Token(TokenType.String, s.toString(), i, Math.min(j + 1, n)));
				i = j + 1;
			}
			else if(Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))))
			{
				int j = i;
				while(j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '.'
						|| ((sql.charAt(j) == '+' || sql.charAt(j) == '-') && (sql.charAt(j - 1) == 'e' || sql.charAt(j - 1) == 'E'))))
					j++;
				tokens.add(new Token(TokenType.Number, sql.substring(i, j), i, j));
				i = j;
			}
			else if(Character.isLetter(c) || c == '_' || c == '$' || c == '@')
			{
				int j = i;
				while(j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_' || sql.charAt(j) == '$' || sql.charAt(j) == '@'))
					j++;
				tokens.add(new Token(TokenType.Identifier, sql.substring(i, j), i, j));
				i = j;
			}
			else if(c == '?')
			{
				tokens.add(new Token(TokenType.Parameter, "?", i, i + 1));
				i++;
			}
			else
			{
				String two = i + 1 < n ? sql.substring(i, i + 2) : "";
				int len = (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")
						|| two.equals("||") || two.equals("::") || two.equals("==")) ? 2 : 1;
				if(two.equals("<=") && i + 2 < n && sql.charAt(i + 2) == '>')
					len = 3;
				tokens.add(new Token(TokenType.Symbol, sql.substring(i, i + len), i, i + len));
				i += len;
			}
		}
	}
}
