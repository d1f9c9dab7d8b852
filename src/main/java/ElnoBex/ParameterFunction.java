package ElnoBex;

/**
 * A feed function that builds its value from its parameters alone.
 */
public abstract class ParameterFunction {
	public abstract String formatTime(String[] params) throws FeedException;
}
