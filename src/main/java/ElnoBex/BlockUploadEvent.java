package ElnoBex;

/**
 * The upload of one block.
 */
class BlockUploadEvent extends TaskEvent {
}
