package ElnoBex;

/**
 * The server refused the session or the request: an invalid session handle, or an HTTP error
 * status (the status code, e.g. "503" while a warehouse starts).
 */
public class InvalidSessionException extends DataContextException
{
    private final String statusCode;

    public InvalidSessionException(String statusCode, String message)
    {
        super(statusCode, message);
        this.statusCode = statusCode;
    }

    public String getStatusCode()
    {
        return statusCode;
    }
}
