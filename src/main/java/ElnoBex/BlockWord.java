package ElnoBex;

/**
 * One word of a block function's working data.
 */
class BlockWord {

}
