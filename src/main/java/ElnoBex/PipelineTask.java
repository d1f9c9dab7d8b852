package ElnoBex;

import java.util.ArrayList;
import java.util.List;

/**
 * A step of a data pipeline: reads its numbered inputs and writes its numbered outputs when
 * executed.
 */
abstract class PipelineTask {

	/** Bytes the task is expected to produce; 0 when not known. */
	protected long expectedSize;
	private final List<TaskInput> inputs = new ArrayList<TaskInput>();
	private final List<TaskOutput> outputs = new ArrayList<TaskOutput>();

	protected PipelineTask(long expectedSize) {
		this.expectedSize = expectedSize;
	}

	public abstract void execute() throws ArchiveException;

	public void addInput(TaskInput input) {
		inputs.add(input);
	}

	public void addOutput(TaskOutput output) {
		outputs.add(output);
	}

	public TaskInput getInput(int index) {
		return inputs.get(index);
	}

	public TaskOutput getOutput(int index) {
		return outputs.get(index);
	}
}
