package ElnoBex;

/**
 * The server session or transport can't be used as it is: an invalid session handle, or an HTTP
 * status such as 503. The source is the status code or the failing part ("Transport"); callers
 * retry, waiting getRetryAfter() milliseconds when that is positive.
 */
public class InvalidSessionException extends DataContextException
{
    private int retryAfter;

    public InvalidSessionException(String message)
    {
        super(null, message);
    }

    public InvalidSessionException(String statusCode, String message)
    {
        super(statusCode, message);
    }

    public String getStatusCode()
    {
        return getSource();
    }

    public int getRetryAfter()
    {
        return retryAfter;
    }

    public void setRetryAfter(int millis)
    {
        this.retryAfter = millis;
    }
}
