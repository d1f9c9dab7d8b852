package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FeedCacheTest {
	@TempDir
	Path dir;

	private FeedWriter writer;

	private FeedCache cache(int mode) throws Exception {
		writer = new FeedWriter(dir.toString(), new StringWriter());
		FeedCache cache = new FeedCache(writer, "news", "feed.xml");
		cache.updateMode = mode;
		cache.sourceMode = FeedCache.LOAD_FROM_FILE;
		cache.cacheFilePath = dir.resolve("cache.xml").toString();
		return cache;
	}

	private void rss(String... guids) throws Exception {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>");
		for (String g : guids)
			sb.append("<item><title>T").append(g).append("</title><guid>").append(g).append("</guid></item>");
		Files.writeString(dir.resolve("feed.xml"), sb.append("</channel></rss>"));
	}

	private static List<String> guids(FeedCache cache) {
		List<String> guids = new ArrayList<>();
		for (int i = 1; i < cache.getItemCount(); i++)
			guids.add(cache.getItem(i).getValue("rss:guid"));
		return guids;
	}

	@Test
	void updateModesGiveTheirItems() throws Exception {
		// always fetch, from an Atom document: header = channel values, entries = items, cache written
		Files.writeString(dir.resolve("feed.xml"), "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>News</title>"
				+ "<entry><id>a</id><title type=\"text\">Ta</title><link href=\"http://example.org/a\"/></entry>"
				+ "<entry><id>b</id><title>Tb</title><link rel=\"self\" href=\"http://example.org/self\"/></entry></feed>");
		FeedCache cache = cache(FeedCache.ALWAYS_FETCH);
		cache.refresh(writer);
		cache.refresh(writer);
		assertEquals(List.of("a", "b"), guids(cache));
		assertEquals("News", cache.getItem(0).getValue("rss:title"));
		assertEquals("http://example.org/a", cache.getItem(1).getValue("rss:link"));
		assertEquals("text", cache.getItem(1).getValue("rss:title@type"));
		assertNull(cache.getItem(2).getValue("rss:link"));

		// cache only: the cache file, not the feed, with the stamped header
		rss("b", "c");
		cache = cache(FeedCache.CACHE_ONLY);
		cache.refresh(writer);
		assertEquals(List.of("a", "b"), guids(cache));
		assertEquals("Ta", cache.getItem(1).getValue("rss:title"));
		assertEquals("text", cache.getItem(1).getValue("rss:title@type"));
		assertEquals("News", cache.getItem(0).getValue("rss:title"));
		assertNotNull(cache.getItem(0).getValue("rsb:cached_date"));
		assertNotNull(cache.lastModified);

		// merge updates: only the fetched entries not yet cached; the second run finds none
		cache = cache(FeedCache.MERGE_UPDATES);
		cache.refresh(writer);
		assertEquals(List.of("c"), guids(cache));
		assertEquals("News", cache.getItem(0).getValue("rss:title"));
		cache = cache(FeedCache.MERGE_UPDATES);
		cache.refresh(writer);
		assertEquals(List.of(), guids(cache));

		// fetch if empty: an empty feed falls back to the cache (a, b and the stub of c), a full one does not
		rss();
		cache = cache(FeedCache.FETCH_IF_EMPTY);
		cache.refresh(writer);
		assertEquals(List.of("a", "b", "c"), guids(cache));
		assertEquals("", cache.getItem(0).getValue("rss:treatas"));
		rss("d");
		cache.refresh(writer);
		assertEquals(List.of("d"), guids(cache));

		// an empty feed URL is refused up front, not resolved to the writer's folder
		FeedException empty = assertThrows(FeedException.class, () -> new FeedCache(writer, "news", ""));
		assertTrue(empty.getMessage().contains("No URL was given"), empty.getMessage());
	}
}
