package ElnoBex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A record of index-addressed fields.
 */
class RecordBase {

	protected final List<Object> fields = new ArrayList<Object>();

	public Object getField(int index) {
		return index < fields.size() ? fields.get(index) : null;
	}

	/** A String[] of the value: its items if it is an array or a collection, else the value alone. */
	protected String[] toStringArray(Object value) {
		if (value == null) {
			return new String[0];
		}
		if (value instanceof String[]) {
			return (String[]) value;
		}
		if (value instanceof Object[]) {
			Object[] items = (Object[]) value;
			String[] out = new String[items.length];
			for (int i = 0; i < items.length; i++) {
				out[i] = items[i] == null ? null : items[i].toString();
			}
			return out;
		}
		if (value instanceof Collection) {
			return toStringArray(((Collection<?>) value).toArray());
		}
		return new String[] { value.toString() };
	}
}
