package ElnoBex;

/**
 * Options of {@link StatementRequest#parseWithOptions}. Its only caller passes null: the text is
 * parsed with the Databricks dialect.
 */
public class ParseOptions
{
}
