package ElnoBex;

/**
 * A prepared statement of the data layer.
 */
public interface StatementHandle
{
    RequestSpec getRequest();

    /**
     * True when the SQL goes to the server as written, with parameters bound into the text.
     */
    boolean isPassthrough();
}
