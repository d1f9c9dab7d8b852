package ElnoBex;

/**
 * Failure of a data-layer operation (session, metadata, statement or batch).
 */
public class DataContextException extends FeedException
{
    public DataContextException(String source, String message)
    {
        super(source, message);
    }

    public DataContextException(String source, String message, Throwable cause)
    {
        super(source, message, cause);
    }
}
