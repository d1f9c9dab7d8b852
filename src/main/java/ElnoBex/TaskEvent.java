package ElnoBex;

/**
 * One piece of work a task reports to its listener.
 */
class TaskEvent {
}
