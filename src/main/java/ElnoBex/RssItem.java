package ElnoBex;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One item of a feed: named attributes such as "rss:title", "rss:guid" or "rss:enclosure@url"
 * (an XML attribute of an element is named element@attribute), each with one or more values, kept
 * in the order they were first set.
 * <p>
 * The reads go through {@link #getValues(String, boolean)} and {@link #listAttributes(String,
 * boolean)}, so a subclass that keeps its values elsewhere only overrides those. The replace flag
 * is for such subclasses; an item's own values have nothing to replace, and it is ignored here.
 */
public class RssItem {
	private final LinkedHashMap<String, Vector<String>> attributes = new LinkedHashMap<>();

	public RssItem() {
	}

	/**
	 * A new item with the names and values of the source, read with the given replace flag.
	 */
	public static RssItem copyOf(RssItem source, boolean replace) {
		RssItem copy = new RssItem();
		Vector names = source.listAttributes("*", replace);
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			copy.setValues(name, source.getValues(name, replace));
		}
		return copy;
	}

	/**
	 * The first value, or null when the item has none.
	 */
	public String getValue(String name) {
		return getValue(name, false);
	}

	public String getValue(String name, boolean replace) {
		Vector values = getValues(name, replace);
		if (values == null || values.size() == 0)
			return null;
		return (String) values.get(0);
	}

	/**
	 * A copy of the values, or null when the item has none.
	 */
	public Vector getValues(String name, boolean replace) {
		Vector<String> values = attributes.get(name);
		return values == null ? null : new Vector<String>(values);
	}

	/**
	 * The value at a 1-based position, or null past the end.
	 */
	public String getAttributeValue(String name, boolean replace, int number) throws FeedException {
		if (number <= 0)
			throw new FeedException("rsb:item", "Attribute value index start from 1.");
		Vector values = getValues(name, replace);
		if (values == null || number > values.size())
			return null;
		return (String) values.get(number - 1);
	}

	public int countValues(String name, boolean replace) throws FeedException {
		Vector values = getValues(name, replace);
		return values == null ? 0 : values.size();
	}

	public String getFirstValue(String name, boolean replace) throws FeedException {
		return getAttributeValue(name, replace, 1);
	}

	/**
	 * The names matching a pattern ('*' any run, '?' one character; null means all).
	 */
	public Vector listAttributes(String pattern, boolean replace) {
		Vector<String> names = new Vector<>();
		for (String name : attributes.keySet()) {
			if (pattern == null || FeedUtils.matchesPattern(name, pattern))
				names.add(name);
		}
		return names;
	}

	/**
	 * Replaces the values of a name with the given ones; a null or empty list removes the name.
	 */
	public void setValues(String name, Vector value) {
		if (value == null || value.size() == 0) {
			attributes.remove(name);
			return;
		}
		Vector<String> values = new Vector<>();
		for (int i = 0; i < value.size(); i++)
			values.add(value.get(i) == null ? null : value.get(i).toString());
		attributes.put(name, values);
	}

	/**
	 * Sets a single value in place of any others; a null value removes the name. A name is
	 * required.
	 */
	public void setAttr(String name, String value) throws FeedException {
		checkName(name);
		if (value == null) {
			attributes.remove(name);
			return;
		}
		Vector<String> values = new Vector<>();
		values.add(value);
		attributes.put(name, values);
	}

	/**
	 * Adds another value after the existing ones. A name and a value are required.
	 */
	public void appendAttr(String name, String value) throws FeedException {
		checkName(name);
		if (value == null)
			throw new FeedException("rsb:item", "A value is required to append to the attribute '" + name + "'.");
		attributes.computeIfAbsent(name, k -> new Vector<String>()).add(value);
	}

	public void clearAttr(String name) throws FeedException {
		checkName(name);
		attributes.remove(name);
	}

	/**
	 * As setAttr, but reports a failure as false.
	 */
	public boolean trySetAttr(String name, String value) {
		try {
			setAttr(name, value);
			return true;
		} catch (FeedException e) {
			return false;
		}
	}

	/**
	 * As setAttr, but a failure is ignored.
	 */
	public void setValue(String name, String value) {
		trySetAttr(name, value);
	}

	/**
	 * As appendAttr, but a failure is ignored.
	 */
	public void putValue(String name, String value) {
		try {
			appendAttr(name, value);
		} catch (FeedException e) {
		}
	}

	/**
	 * Sets the value of a name the item already has; other names are left alone.
	 */
	public void replaceAttr(String name, String value) {
		if (attributes.containsKey(name))
			setValue(name, value);
	}

	/**
	 * Moves the values of a name to a new name, replacing any values the new name had.
	 */
	public void renameAttr(String name, String newName) {
		Vector<String> values = attributes.remove(name);
		if (values != null && newName != null && newName.length() > 0)
			attributes.put(newName, values);
	}

	/**
	 * Every name of the item with a copy of its values.
	 */
	public HashMap getAllAttributes() {
		HashMap<String, Vector<String>> all = new HashMap<>();
		for (Map.Entry<String, Vector<String>> e : attributes.entrySet())
			all.put(e.getKey(), new Vector<String>(e.getValue()));
		return all;
	}

	/**
	 * The first of the item's own values of a name, or null.
	 */
	public String getAttributeOrNull(String name) {
		Vector<String> values = attributes.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static void checkName(String name) throws FeedException {
		if (name == null || name.length() == 0)
			throw new FeedException("rsb:item", "An attribute name is required.");
	}
}
