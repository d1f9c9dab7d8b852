package ElnoBex;

/**
 * Error of the data layer (session, transport, statements).
 */
public class DataContextException extends FeedException
{
    public DataContextException(String source, String message)
    {
        super(source, message);
    }
}
