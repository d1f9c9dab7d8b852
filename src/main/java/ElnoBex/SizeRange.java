package ElnoBex;

/**
 * Legal sizes in bits: min to max in steps of step (step 0: min only).
 */
public class SizeRange {

	private final int min;
	private final int max;
	private final int step;

	public SizeRange(int min, int max, int step) {
		this.min = min;
		this.max = max;
		this.step = step;
	}

	public boolean contains(int bits) {
		if (bits < min || bits > max) {
			return false;
		}
		return step == 0 ? bits == min : (bits - min) % step == 0;
	}
}
