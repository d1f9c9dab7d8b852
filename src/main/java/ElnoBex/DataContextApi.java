package ElnoBex;

/**
 * Everything a data context offers the JDBC layer: connection, statements and batches.
 */
public interface DataContextApi extends DataConnection, StatementExecutor, BatchExecutor
{
    /** The catalog that names without one resolve in: the session's, or the fixed name outside the legacy model. */
    String getCurrentCatalog();

    /** The schema that names without one resolve in, as the session has it. */
    String getCurrentSchema();
}
