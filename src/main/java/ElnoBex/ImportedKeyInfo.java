package ElnoBex;

/**
 * A foreign key of a table, seen from the table that holds it. The data layer reports none of these; only the type is used.
 */
public class ImportedKeyInfo
{
}
