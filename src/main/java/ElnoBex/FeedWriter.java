package ElnoBex;

import java.io.IOException;
import java.io.Writer;
import java.util.Stack;

/**
 * Where a feed is read into and written out. A parser puts the channel's values into the query
 * item (setChannel), the document's kind and source into the channel item (beginChannel), and
 * hands every item to the handler (setHandler). Each setting is undone by its end call
 * (setChannel/endRoot, beginChannel/endChannel, setHandler/endFeed, setFeedInfo/endFeedInfo),
 * which brings back the value it replaced, so settings nest. Formatted output goes to the
 * destination; relative file names are resolved against the base directory.
 */
public class FeedWriter {
	private final String baseDirectory;
	private final Writer destination;

	private RssItem channelInfo = null;
	private RssItem queryItem = new RssItem();
	private RssItem feedInfo = new RssItem();
	private FeedHandler handler = null;

	private final Stack<RssItem> channelInfos = new Stack<>();
	private final Stack<RssItem> queryItems = new Stack<>();
	private final Stack<RssItem> feedInfos = new Stack<>();
	private final Stack<FeedHandler> handlers = new Stack<>();

	public FeedWriter(String baseDirectory, Writer destination) {
		this.baseDirectory = baseDirectory;
		this.destination = destination;
	}

	public String getBaseDirectory() {
		return baseDirectory;
	}

	public void beginChannel(RssItem info) {
		channelInfos.push(channelInfo);
		channelInfo = info;
	}

	public void endChannel() {
		channelInfo = channelInfos.isEmpty() ? null : channelInfos.pop();
	}

	public RssItem getChannelInfo() {
		return channelInfo;
	}

	public void setChannel(RssItem query) {
		queryItems.push(queryItem);
		queryItem = query;
	}

	public void endRoot() {
		queryItem = queryItems.isEmpty() ? null : queryItems.pop();
	}

	public RssItem getQueryItem() {
		return queryItem;
	}

	public void setFeedInfo(RssItem info) {
		feedInfos.push(feedInfo);
		feedInfo = info;
	}

	public void endFeedInfo() {
		feedInfo = feedInfos.isEmpty() ? null : feedInfos.pop();
	}

	public RssItem getFeedInfo() {
		return feedInfo;
	}

	public void setHandler(FeedHandler handler) {
		handlers.push(this.handler);
		this.handler = handler;
	}

	public void endFeed() {
		handler = handlers.isEmpty() ? null : handlers.pop();
	}

	/**
	 * Hands an item to the handler; with no handler set the item is dropped.
	 */
	public void addItem(RssItem item) throws FeedException {
		if (handler != null)
			handler.addItem(this, item);
	}

	/**
	 * Writes formatted text to the destination.
	 */
	public void write(String text) throws FeedException {
		try {
			destination.write(text);
			destination.flush();
		} catch (IOException e) {
			throw new FeedException("rsb:output", "Failed to write the output. " + StringUtils.describe(e));
		}
	}
}
