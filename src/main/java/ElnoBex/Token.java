package ElnoBex;

/**
 * One SQL token. For quoted names and string literals {@link #text} holds the unquoted value.
 */
public class Token
{
	/** Returned by the tokenizer once the text is used up. */
	public static final Token END = new Token(TokenType.End, "", -1, -1);

	public final TokenType type;
	public final String text;
	/** Offsets of the token in the source text (end exclusive). */
	final int start;
	final int end;

	Token(TokenType type, String text, int start, int end)
	{
		this.type = type;
		this.text = text;
		this.start = start;
		this.end = end;
	}

	/**
	 * True when this is a word or symbol spelled as {@code s}, ignoring case. Quoted names and
	 * string literals never match, so a column named `select` is not the keyword.
	 */
	public boolean is(String s)
	{
		return (type == TokenType.Identifier || type == TokenType.Symbol || type == TokenType.Parameter)
				&& text.equalsIgnoreCase(s);
	}

	@Override
	public String toString()
	{
		return type == TokenType.End ? "<end>" : text;
	}
}
