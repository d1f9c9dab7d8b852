package ElnoBex;

import org.apache.thrift.transport.TTransportException;

/**
 * I/O failure of a Transport; the Thrift client passes it through to the caller unchanged.
 */
public class TransportException extends TTransportException
{
    public TransportException(String message, Throwable cause)
    {
        super(TTransportException.UNKNOWN, message, cause);
    }
}
