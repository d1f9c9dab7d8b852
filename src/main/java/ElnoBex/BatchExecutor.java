package ElnoBex;

/**
 * Collects statement rows and runs them as one batch. Rows are numbered from 0 across the whole
 * batch; getBatchStatus gives 1 for a row that succeeded and 0 for one that failed.
 */
public interface BatchExecutor
{
    void addBatch(StatementHandle statement, StatementRequest request) throws Exception;
    void addBatch(StatementHandle statement, StatementRequest request, Parameters parameters) throws Exception;
    void clearBatches() throws Exception;
    int[] executeBatch() throws Exception;
    int getBatchStatus(int row);
    Exception getBatchException(int row);
    int getBatchSize();
}
