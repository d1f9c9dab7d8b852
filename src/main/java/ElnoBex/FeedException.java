package ElnoBex;

/**
 * Checked error raised by the library pieces; {@code source} names the component that failed.
 */
public class FeedException extends Exception
{
	private final String source;

	public FeedException(String source, String message)
	{
		super(message);
		this.source = source;
	}

	public String getSource()
	{
		return source;
	}
}
