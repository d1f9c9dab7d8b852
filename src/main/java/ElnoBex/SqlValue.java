package ElnoBex;

/**
 * A value computed by the query engine.
 */
public interface SqlValue {
	Object getValue();
}
