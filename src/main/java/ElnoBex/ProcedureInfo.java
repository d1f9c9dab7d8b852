package ElnoBex;

/**
 * A stored procedure. The data layer reports none of these; only the type is used.
 */
public class ProcedureInfo
{
}
