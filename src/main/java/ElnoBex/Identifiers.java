package ElnoBex;

/**
 * Identifier helpers.
 */
public class Identifiers
{
	/**
	 * The plain name: a name already written in the quoter's quotes is unquoted (doubled closing
	 * quotes undone), so it is not quoted twice. Other names are returned as they are.
	 */
	public static String normalize(String name, IdentifierQuoter quoter)
	{
		String empty = quoter.quote("");
		if(name == null || empty.length() < 2)
			return name;
		char open = empty.charAt(0);
		char close = empty.charAt(empty.length() - 1);
		if(name.length() >= 2 && name.charAt(0) == open && name.charAt(name.length() - 1) == close)
			return name.substring(1, name.length() - 1).replace("" + close + close, "" + close);
		return name;
	}
}
