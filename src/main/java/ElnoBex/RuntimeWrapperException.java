package ElnoBex;

/**
 * Carries an engine exception out of a method that declares no exceptions.
 */
public class RuntimeWrapperException extends RuntimeException {

	public RuntimeWrapperException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
