package ElnoBex;

/**
 * Kinds of SQL token: words (keywords and plain names), quoted names, string and number
 * literals, symbols, positional parameters and the end of the text.
 */
public enum TokenType
{
	Identifier, QuotedIdentifier, String, Number, Symbol, Parameter, End;
}
