package ElnoBex;

/**
 * String helpers shared by the driver classes.
 */
public class StringUtils
{
	/** Case-insensitive comparison; two nulls are equal, null and a string are not. */
	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
