package ElnoBex;

/**
 * Everything a data context offers the JDBC layer: connection, statements and batches.
 */
public interface DataContextApi extends DataConnection, StatementExecutor, BatchExecutor
{
}
