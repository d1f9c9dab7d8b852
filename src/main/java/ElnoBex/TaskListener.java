package ElnoBex;

/**
 * Callbacks of a TaskPool: a task's life (queued, started, finished) and the events it reports.
 */
interface TaskListener {
	void onTaskQueued(WorkTask task);

	void onTaskStarted(WorkTask task);

	void onTaskFinished(WorkTask task);

	void onEventStarted(WorkTask task, TaskEvent event);

	void onEventFinished(WorkTask task, TaskEvent event);

	void onEventFailed(WorkTask task, TaskEvent event, Exception error);
}
