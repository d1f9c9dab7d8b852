package ElnoBex;

/**
 * The parameters and result columns of a stored procedure. The data layer reports none of these; only the type is used.
 */
public class ProcedureColumnsResult
{
}
