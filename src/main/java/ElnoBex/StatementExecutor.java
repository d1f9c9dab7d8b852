/*
 * Prepares a RequestSpec into a StatementHandle; the other three methods take that handle to run
 * it with parameters and a row cap, describe procedure columns, or release it.
 */
package ElnoBex;

/**
 * Prepares and runs statements.
 */
public interface StatementExecutor
{
    StatementHandle createStatement(RequestSpec spec) throws Exception;
    ResultIterator executeStatement(StatementHandle statement, Parameters parameters, int maxRows) throws Exception;
    ProcedureColumnsResult getProcedureColumns(StatementHandle statement) throws Exception;
    void releaseStatement(StatementHandle statement) throws Exception;
}
