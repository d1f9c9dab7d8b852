package ElnoBex;

/**
 * What creates operators: the engine, or a computed column function for the functions nested
 * in it.
 */
public interface OperatorFactory {
}
