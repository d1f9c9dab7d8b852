package ElnoBex;

/**
 * Sees each row a result set fetches and may replace it.
 */
public interface FetchListener
{
    Object[] onRow(Object[] row) throws Exception;
}
