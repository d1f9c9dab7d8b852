package ElnoBex;

/**
 * Base of items that can be copied with clone().
 */
public class CloneableItem implements Cloneable {

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
