package ElnoBex;

import java.util.ArrayList;

/**
 * Headers to send with a request, as {name, value} pairs in order.
 */
public class RequestHeaderList extends ArrayList<String[]> {

	/** Sets a header, replacing an earlier value of the same name. */
	public void put(String name, String value) {
		removeIf(h -> h[0].equalsIgnoreCase(name));
		add(new String[] { name, value });
	}
}
