package ElnoBex;

/**
 * Reads a feed into a writer: channel values into the writer's query item, each item to the
 * writer's handler. With headerOnly set, reading stops before the first item.
 */
public interface FeedParser {
	void parse(FeedWriter writer, boolean headerOnly) throws FeedException;
}
