/*
 * Holds the working buffers for one block, all sized from the block size in bytes. inputs and
 * outputs get one BlockWord per byte. workspace and scratch are four times that size. offset
 * starts at zero.
 */
package ElnoBex;

class BlockBuffers
{
    public BlockState state;
    public BlockWord[] inputs;
    public BlockWord[] outputs;
    public BlockWord[] workspace;
    public byte[] scratch;

    public int offset;

    public BlockBuffers(int blocksizeInBytes)
    {
	state = new BlockState(blocksizeInBytes);

	inputs = new BlockWord[blocksizeInBytes];
	outputs = new BlockWord[blocksizeInBytes];
	for (int i = 0; i < blocksizeInBytes; i++)
	{
	    inputs[i] = new BlockWord();
	    outputs[i] = new BlockWord();
	}

	workspace = new BlockWord[blocksizeInBytes * 4];
	for (int i = 0; i < blocksizeInBytes * 4; i++)
	{
	    workspace[i] = new BlockWord();
	}

	scratch = new byte[blocksizeInBytes * 4];

	offset = 0;
    }
}
