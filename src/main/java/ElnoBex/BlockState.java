package ElnoBex;

/**
 * Chaining state of a block function: one word per byte of the block size.
 */
class BlockState {

	public final int[] words;

	BlockState(int blockSizeInBytes) {
		words = new int[blockSizeInBytes];
	}
}
