package ElnoBex;

/**
 * The SASL negotiation that opens a binary transport failed.
 */
public class HandshakeException extends TransportException
{
    public HandshakeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
