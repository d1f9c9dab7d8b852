package ElnoBex;

/**
 * A table's super table. The data layer reports none of these; only the type is used.
 */
public class PrivilegeInfo
{
}
