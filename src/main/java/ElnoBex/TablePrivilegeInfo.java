package ElnoBex;

/**
 * A privilege granted on a table. The data layer reports none of these; only the type is used.
 */
public class TablePrivilegeInfo
{
}
