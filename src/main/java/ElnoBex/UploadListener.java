package ElnoBex;

/**
 * Told when each block upload and the final notification start, complete or fail.
 */
public interface UploadListener {
	void blockStarted();

	void blockCompleted();

	void blockFailed(Exception error);

	void notifyStarted();

	void notifyCompleted();

	void notifyFailed(Exception error);
}
