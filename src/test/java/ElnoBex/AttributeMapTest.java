package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class AttributeMapTest {
	/** A store of named values; names starting "ro:" are read-only. */
	static class MapStore implements AttributeStore {
		final LinkedHashMap<String, Vector> values = new LinkedHashMap<>();

		public String getName() {
			return "orders";
		}

		public Vector getValues(String name) {
			return values.get(name);
		}

		public void setValue(String name, String value) throws FeedException {
			if (name.startsWith("ro:"))
				throw new FeedException("store", "read-only");
			if (value == null)
				values.remove(name);
			else
				values.put(name, new Vector<>(List.of(value)));
		}

		public String[] getNames() {
			return values.keySet().toArray(new String[0]);
		}
	}

	@Test
	void itemViewReadsAndWritesTheStore() throws Exception {
		MapStore store = new MapStore();
		store.values.put("rss:category", new Vector<>(List.of("x", "y")));
		store.values.put("ro:id", new Vector<>(List.of("7")));
		RssItem item = new AttributeMap(store);

		item.setValue("rss:title", "T");
		assertEquals("T", store.values.get("rss:title").get(0));
		assertEquals("T", item.getValue("rss:title"));
		assertEquals("y", item.getAttributeValue("rss:category", false, 2));
		assertEquals("x", item.getFirstValue("rss:category", false));
		assertNull(item.getAttributeValue("rss:category", false, 3));
		assertEquals(2, item.countValues("rss:category", false));
		assertEquals(List.of("rss:category", "rss:title"), item.listAttributes("rss:*", false));
		RssItem copy = RssItem.copyOf(item, false);
		assertEquals(List.of("x", "y"), copy.getValues("rss:category", false));
		assertEquals("7", copy.getValue("ro:id"));

		// store failures: thrown, reported as false, or ignored
		assertThrows(FeedException.class, () -> item.setAttr("ro:id", "8"));
		assertFalse(item.trySetAttr("ro:id", "8"));
		item.setValue("ro:id", "8");
		assertEquals("7", item.getValue("ro:id"));
		FeedException e = assertThrows(FeedException.class, () -> item.appendAttr("rss:title", "U"));
		assertTrue(e.getMessage().endsWith("orders"));
		assertThrows(FeedException.class, () -> item.getAttributeValue("rss:title", false, 0));
		item.clearAttr("rss:title");
		assertNull(item.getValue("rss:title"));
		assertEquals(0, item.countValues("rss:title", false));
	}
}
