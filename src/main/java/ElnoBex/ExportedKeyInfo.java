package ElnoBex;

/**
 * A foreign key that points at a table, seen from the table it points at. The data layer reports none of these; only the type is used.
 */
public class ExportedKeyInfo
{
}
