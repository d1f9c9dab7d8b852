package ElnoBex;

/**
 * Receives the items a parser reads, through the writer it parses into.
 */
public interface FeedHandler {
	void addItem(FeedWriter writer, RssItem item) throws FeedException;
}
