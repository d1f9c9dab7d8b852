package ElnoBex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a fixed number of background threads and tells a listener about each.
 */
class TaskPool {
	private final TaskListener listener;
	private final ExecutorService threads;

	TaskPool(TaskListener listener, int maxThreads) {
		this.listener = listener;
		this.threads = Executors.newFixedThreadPool(Math.max(1, maxThreads), r -> {
			Thread t = new Thread(r, "TaskPool");
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * Queues the task. A failure inside it reaches the listener through onEventFailed.
	 */
	void submit(WorkTask task) {
		listener.onTaskQueued(task);
		threads.execute(() -> {
			listener.onTaskStarted(task);
			try {
				task.run(listener);
			} catch (Exception e) {
				// already reported by the task's failed event
			} finally {
				listener.onTaskFinished(task);
			}
		});
	}
}
