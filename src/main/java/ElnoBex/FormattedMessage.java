package ElnoBex;

/**
 * A message with its "{}" markers filled, and the throwable found after the last used argument.
 */
public class FormattedMessage
{
    private final String message;
    private final Throwable throwable;

    public FormattedMessage(String message, Throwable throwable)
    {
        this.message = message;
        this.throwable = throwable;
    }

    public String getMessage()
    {
        return message;
    }

    public Throwable getThrowable()
    {
        return throwable;
    }
}
