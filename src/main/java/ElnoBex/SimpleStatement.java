package ElnoBex;

/**
 * The plain statement handle. A native query (SELECT * FROM NativeQuery(...)) is marked
 * passthrough, so its SQL is sent as written.
 */
public class SimpleStatement implements StatementHandle
{
    private final RequestSpec request;
    private boolean nativeQuery;

    public SimpleStatement(ConnectionContext context, RequestSpec request)
    {
        this.request = request;
    }

    @Override
    public RequestSpec getRequest()
    {
        return request;
    }

    @Override
    public boolean isPassthrough()
    {
        return nativeQuery;
    }

    public void setNativeQuery(boolean value)
    {
        nativeQuery = value;
    }
}
