/*
 * Bundles what running one statement needs into an unchanging value: the parsed request, its
 * parameter values, the row limit and the timeout.
 */
package ElnoBex;

/**
 * A statement request: the parsed query with its parameters, row limit and timeout (seconds).
 */
public class RequestSpec
{
    private final StatementRequest query;
    private final Parameters parameters;
    /**
     * The row limit and timeout are kept as given, with no check or default applied to them here.
     */
    private final int maxRows;
    private final int timeout;

    public RequestSpec(StatementRequest query, Parameters parameters, int maxRows, int timeout)
    {
        this.query = query;
        this.parameters = parameters;
        this.maxRows = maxRows;
        this.timeout = timeout;
    }

    public StatementRequest getQuery()
    {
        return query;
    }

    public Parameters getParameters()
    {
        return parameters;
    }

    public int getMaxRows()
    {
        return maxRows;
    }

    public int getTimeout()
    {
        return timeout;
    }
}
