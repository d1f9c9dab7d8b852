package ElnoBex;

/**
 * A unit of work run by a TaskPool.
 */
abstract class WorkTask {

	/**
	 * Does the work; reports its events to the listener, failures included, and then throws them.
	 */
	protected abstract void run(TaskListener listener) throws Exception;

	/**
	 * Runs work as one event: started, then finished or failed.
	 */
	protected void runEvent(TaskListener listener, TaskEvent event, Work work) throws Exception {
		listener.onEventStarted(this, event);
		try {
			work.run();
		} catch (Exception e) {
			listener.onEventFailed(this, event, e);
			throw e;
		}
		listener.onEventFinished(this, event);
	}

	interface Work {
		void run() throws Exception;
	}
}
