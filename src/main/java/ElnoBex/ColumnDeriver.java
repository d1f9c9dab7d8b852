package ElnoBex;

/**
 * Supplies columns derived from a statement's sources to the query rewriters; the rewriters
 * here pass it on unchanged.
 */
public interface ColumnDeriver
{
}
