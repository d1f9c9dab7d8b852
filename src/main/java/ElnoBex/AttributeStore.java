package ElnoBex;

import java.util.Vector;

/**
 * Named values kept outside an RssItem, seen as an item through AttributeMap. getValues gives
 * null for a name the store does not have; setValue with null removes the name.
 */
public interface AttributeStore {
	String getName();

	Vector getValues(String name) throws FeedException;

	void setValue(String name, String value) throws FeedException;

	String[] getNames();
}
