package ElnoBex;

/**
 * A column as a statement or an output selection names it.
 */
public class ColumnDefinition {
	public String name;
}
