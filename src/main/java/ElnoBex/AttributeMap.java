/*
 * Adapts an attribute store to the record interface, so reads, writes and name listing go straight
 * to the store. Values are read by a 1-based index that getItem turns into a position in the
 * store's value vector. setValue and setValues ignore store errors, trySetAttr reports them as
 * false, and setAttr and clearAttr pass them on. replaceAttr and renameAttr do nothing,
 * getAllAttributes returns an empty map, getAttributeOrNull returns null and appendAttr throws.
 */
package ElnoBex;

import java.util.HashMap;
import java.util.Vector;

public class AttributeMap extends RssItem {
	AttributeStore store = null;

	public String tempName = "_dyntemp";

	public AttributeMap(AttributeStore store) {
		this.store = store;
		this.tempName = store.getName();
	}

	/**
	 * Returns the value at a 0-based position, or null when the name has no values or the position
	 * is past the end; a negative position means the single value and throws when there are
	 * several.
	 */
	private Object getItem(String name, int attribPos) throws FeedException {
		Vector v = asVector(store.getValues(name));
		if (v == null)
			return null;
		if ((v.size() > 1) && (attribPos < 0)) {
			throw new FeedException("rsb:item",
					"More than one value is available for the attribute '"
						+ name + "'. Please be explicit by using a name of the form attrname#1.");
		}
		if (attribPos < 0) {
			attribPos = 0;
		}
		return (attribPos < v.size()) ? v.get(attribPos) : null;
	}

	@Override
	public String getAttributeValue(String name, boolean breplace, int number)
			throws FeedException {
		// The index is 1-based: 0 or less is rejected, and e.g. number 2 becomes position 1, the
		// second stored value.
		if (number <= 0)
			throw new FeedException("rsb:item",
					"Attribute value index cannot be 0. Attribute value index start from 1.");
		--number;
		Object o = getItem(name, number);
		if (o == null)
			return null;
		return o.toString();
	}

	@Override
	public int countValues(String name, boolean replace) throws FeedException {
		// Counts the store's values directly; a name with no values gives 0.
		Vector vec = store.getValues(name);
		if (vec == null) {
			return 0;
		} else {
			return vec.size();
		}
	}

	@Override
	public String getFirstValue(String name, boolean replace)
			throws FeedException {
		return getAttributeValue(name, replace, 1);
	}

	@Override
	public Vector getValues(String name, boolean replace) {
		try {
			return asVector(store.getValues(name));
		} catch (FeedException ex) {
			return null;
		}
	}

	@Override
	public void setValues(String name, Vector value) {
		// Only the first element is stored; a null or empty vector leaves the store unchanged.
		if (value != null && value.size() > 0) {
			try {
				store.setValue(name, (String) value.elementAt(0));
			} catch (FeedException x) {
			}
		}
	}

	@Override
	public void setValue(String name, String value) {
		try {
			store.setValue(name, value);
		} catch (FeedException x) {
		}
	}

	@Override
	public Vector listAttributes(String pattern, boolean replace) {
		// A null pattern lists every name.
		if (pattern == null) {
			pattern = "*";
		}
		String[] names = store.getNames();
		Vector matchingNames = new Vector();
		// A null name array from the store gives an empty vector.
		for (int i = 0; (names != null) && (i < names.length); i++) {
			String name = names[i];
			if (FeedUtils.matchesPattern(name, pattern)) {
				matchingNames.add(name);
			}
		}

		return matchingNames;
	}

	@Override
	public void replaceAttr(String value, String old) {
	}

	/**
	 * Always a new empty map; nothing is read from the store.
	 */
	@Override
	public HashMap getAllAttributes() {
		return new HashMap();
	}

	@Override
	public void renameAttr(String name, String attrName) {
	}

	@Override
	public String getAttributeOrNull(String name) {
		return null;
	}

	@Override
	public boolean trySetAttr(String name, String value) {
		try {
			store.setValue(name, value);
			return true;
		} catch (FeedException e) {
			return false;
		}
	}
	
	@Override
	public void setAttr(String key, String value) throws FeedException
	{
		store.setValue(key, value);
	}

	/**
	 * Always throws; the message names the store through tempName.
	 */
	@Override
	public void appendAttr(String name, String value) throws FeedException {
		throw new FeedException("rsb:item",
				"appendAttr operation is not supported by " + tempName);
	}

	@Override
	public void clearAttr(String name) throws FeedException {
		// Clearing writes a null value under the name, and store errors reach the caller.
		store.setValue(name, null);
	}

	private static Vector asVector(Vector source) // returns the argument unchanged
	{
	    return (Vector)source;
	}
}
