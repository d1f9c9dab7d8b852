package ElnoBex;

/**
 * The notice that an upload is done.
 */
class NotificationEvent extends TaskEvent {
}
