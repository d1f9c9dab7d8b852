package ElnoBex;

/**
 * A feed function that transforms one input value, with optional parameters.
 */
public abstract class InputFunction {
	public abstract String evaluate(String input, String[] params) throws FeedException;
}
