package ElnoBex;

/**
 * A column of a table's best row identifier. The data layer reports none of these; only the type is used.
 */
public class RowIdentifierInfo
{
}
