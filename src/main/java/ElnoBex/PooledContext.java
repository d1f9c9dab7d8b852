package ElnoBex;

/**
 * A connection context whose HTTP connections are pooled under a key.
 */
public interface PooledContext
{
    String getPoolKey();
}
