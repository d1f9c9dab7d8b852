/*
 * Fetches a feed through a parser, collects the parsed items by registering itself as the writer's
 * handler, and can read or write a local cache file of those items. update picks the path from
 * updateMode: fetch only, cache only, fetch and fall back to the cache when nothing arrives, or
 * fetch and merge with the cache so that only items not seen before are kept. The items vector
 * holds a header or query item at index 0 and feed entries after it, a layout writeCache,
 * loadCache and the merge all rely on. The cache is read only when sourceMode is LOAD_FROM_FILE
 * and written only when cacheFilePath is set.
 */
package ElnoBex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

public class FeedCache implements FeedHandler {
	/**
	 * Only this sourceMode value makes loadCache read the cache file; with the default SOURCE_NONE
	 * it only records the URL.
	 */
	public static int LOAD_FROM_FILE = 1;
	
	/**
	 * Values for updateMode, compared by update.
	 */
	public static int ALWAYS_FETCH = 1;
	public static int CACHE_ONLY = 2;
	public static int FETCH_IF_EMPTY = 3;
	public static int MERGE_UPDATES = 0;
	
	public static int SOURCE_NONE = 0;
	public String lastModified = null;
	public String cacheFilePath = null;
	public int sourceMode = SOURCE_NONE;
	/**
	 * When true, items lacking a guid on either side can still match by rss:link during a merge,
	 * and new items keep their link in the cache stub.
	 */
	public boolean matchLinks = false;
	
	/**
	 * a list of RssItems representing the entries of the feed
	 * first item is the header item
	 * all other objects in the vector are RssItems parsed from the feed
	 */
	private Vector items = new Vector();
	public int updateMode = ALWAYS_FETCH;
	public RssItem feed = null;
	private Vector previousItems = new Vector();
	private FeedParser parser = null;
	public int pendingCount = 0;
	private String baseUrl = "";

	/**
	 * When true, loadCache records the base URL with the writer's query appended, and update
	 * leaves the writer's feed info untouched.
	 */
	public boolean includeQuery = false;
	/**
	 * Writes items after index 0 to fileName, using index 0 as the header and stamping it in place
	 * with rss:cached_date in GMT. Null or empty items write nothing, even when fileName is null.
	 * An IO error is rethrown, while a FeedException from writing is recorded through writeError
	 * and not rethrown.
	 */
	public static void writeCache(FeedWriter writer, Vector items, String fileName) throws FeedException {
		if (items == null || items.size() == 0)
			return;
		
		if (fileName == null)
			throw new FeedException("rsb:cache", "A file name should be specified to use feed caching.");
		
		RssItem header = (RssItem) items.elementAt(0);
		
		Date d = new Date();
		String date = "" + d.toGMTString();		
		OutputStream cacheOut = null;
		CacheWriter destWriter = null;
		try {
			header.setValue("rsb:cached_date", date);
			cacheOut = new FileOutputStream(fileName);
			destWriter = new CacheWriter();
			destWriter.header = header;
			destWriter.output = cacheOut;
			for (int i=1; i<items.size(); i++) {
				RssItem record = (RssItem) items.elementAt(i);
				destWriter.writeItem(null, record);
			}			
		}
		catch (IOException ioe) {
			throw new FeedException("rsb:cache", "Failed to cache the feed due to the following error. " +
				StringUtils.describe(ioe));
		}
		catch (FeedException fe) {
			if (destWriter != null)
				destWriter.writeError(null, fe);
		}
		finally {
			if (destWriter != null)
				destWriter.finish(null);
            // Close errors are ignored once finish has run.
            try {
                if (cacheOut != null) cacheOut.close();
            }
            catch (Exception e){}
		}
	}
	
	
	public FeedCache(String name, String url) throws FeedException {
		baseUrl = url;		
		parser = FeedUtils.createParser(name, url);
	}
	
	public FeedCache(FeedWriter writer, String name, String url) throws FeedException {
		baseUrl = url;		
		parser = FeedUtils.createParser(writer, name, url);
	}
	
	/**
	 * Guids decide whenever both items have one, and links are then not compared; links count only
	 * when a guid is missing on either side and matchOnLink is set. Items with neither never
	 * match.
	 */
	private boolean isSameItem(RssItem item1, RssItem item2, boolean matchOnLink) {
		String guid1;
		String guid2;
		String link1;
		String link2;

		guid1 = item1.getValue("rss:guid", false);
		guid2 = item2.getValue("rss:guid", false);
		link1 = item1.getValue("rss:link", false);
		link2 = item2.getValue("rss:link", false);
		
		if (guid1 != null && guid2 != null)
			return guid1.equals(guid2);
		else if (link1 != null && link2 != null && matchOnLink) {
			return link1.equals(link2);
		}
		else return false;
	}
	
	/**
	 * Called for each parsed item while this object is the writer's handler; stores what
	 * RssItem.copyOf returns rather than the passed item.
	 */
	@Override
	public void addItem(FeedWriter writer, RssItem item) throws FeedException {
		RssItem addCopy = RssItem.copyOf(item,false);
		items.addElement(addCopy);
	}
	
	public Vector getItems() {
		return items;
	}
	
	public void refresh(FeedWriter writer) throws FeedException {
		update(writer, new RssItem());
	}
	
	/**
	 * Starts from an empty list on every call, so items from an earlier update are dropped.
	 */
	public void update(FeedWriter writer, RssItem query) throws FeedException {
		items = new Vector();
		if (updateMode == MERGE_UPDATES || updateMode == ALWAYS_FETCH || updateMode == FETCH_IF_EMPTY) {
			writer.beginChannel(new RssItem());
			writer.setChannel(query);
			try {
				if (!this.includeQuery) {
					writer.setFeedInfo(new RssItem());
				}
				
				writer.setHandler(this);				
				parser.parse(writer, false);
				// Both branches leave a header at index 0, because loadCache inserts its own query
				// item.
				if (updateMode == FETCH_IF_EMPTY && this.items.size() <= 0) {
					// nothing was fetched, go to the cached results
					loadCache(writer);
				}
				else
					// add the channel information for this feed
					items.insertElementAt(query, 0);
			}
			finally {
				writer.endFeed();
				writer.endRoot();
				writer.endChannel();
				if (!this.includeQuery) {
					writer.endFeedInfo();
				}
			}
           
		}
		else if (updateMode == CACHE_ONLY)
			loadCache(writer);
		
		Vector appendedItems = null;
		// Merge: the fetched list becomes previousItems, the cache is loaded as appendedItems, and
		// items is rebuilt as the fetched header plus only fetched entries absent from the cache.
		if (updateMode == MERGE_UPDATES) {
			previousItems = items;
			items = new Vector();
			loadCache(writer);
			appendedItems = items;
			items = new Vector();
			// put the header item back on
			items.insertElementAt(previousItems.elementAt(0), 0);
			RssItem forceJoinCondition;
			forceJoinCondition = new RssItem();
			// The cached header is swapped for an item with an empty rss:treatas value, which
			// becomes the header written back to the cache.
			forceJoinCondition.setValue("rss:treatas", "");
			if (appendedItems.size() > 0)
				appendedItems.remove(0);
			// replace the cached header item
			appendedItems.insertElementAt(forceJoinCondition, 0);
			// look for each fetched item in the cached items, first forward, then backward
			for (int i=1; i<previousItems.size(); i++) {
				RssItem sinceItem = (RssItem) previousItems.elementAt(i);
				boolean isNewItem = true;
				// The forward pass starts at index i and the backward pass covers indexes below
				// it, so together they check every cached entry from 1 on, including stubs
				// appended earlier in this loop.
				for (int j=i; j<appendedItems.size(); j++) {
					RssItem checkItem = (RssItem) appendedItems.elementAt(j);
					if (isSameItem(sinceItem, checkItem, matchLinks)) {
						isNewItem = false;
						break;
					}
				}
				if (isNewItem) {
					// search the other direction
					for (int j=i-1; j>=1; j--) {
						if (j >=appendedItems.size()) continue;
						RssItem checkItem = (RssItem) appendedItems.elementAt(j);
						if (isSameItem(sinceItem, checkItem, matchLinks)) {
							isNewItem = false;
							break;
						}
					}
				} // if isNewItem
				// Example: fetched [h, A, B] and cache [c, B] give appendedItems [cond, B]; A is
				// found nowhere, so items becomes [h, A] and stub A' is appended; B is then found
				// at index 1 by the backward pass, leaving the cache as [cond, B, A'].
				if (isNewItem) {
					// we don't have sinceItem in appendedItems
					items.add(sinceItem);
					// add only the values used for matching to the appendedItems
					RssItem preFilteredItem = new RssItem();
					boolean givenItem = false;
					if (sinceItem.getValue("rss:guid") != null) {
						preFilteredItem.putValue("rss:guid", sinceItem.getValue("rss:guid"));
						givenItem = true;
					}
					if (sinceItem.getValue("rss:link") != null && matchLinks) {
						preFilteredItem.putValue("rss:link", sinceItem.getValue("rss:link"));
						givenItem = true;
					}
					// An item with no guid, and no link used for matching, is returned but not
					// cached, so it counts as new again on the next merge.
					if (givenItem) {
						appendedItems.add(preFilteredItem);
					}
				} // if isNewItem
			} // for
		} // if updateMode==MERGE_UPDATES
		
		// CACHE_ONLY never rewrites the cache; a merge writes the cached entries plus stubs rather
		// than the returned items.
		if (cacheFilePath != null) {
			if (updateMode==ALWAYS_FETCH || updateMode == FETCH_IF_EMPTY)
				writeCache(writer, items, cacheFilePath);
			else if (updateMode==MERGE_UPDATES)
				writeCache(writer, appendedItems, cacheFilePath);
		}		
	}
	
	/**
	 * Adds ?query only when FeedUtils.buildQuery returns a non-empty string.
	 */
	private String appendQuery(String url, RssItem query) {
		String returnValue = url;
		String queryPart = FeedUtils.buildQuery(query);
		if (!queryPart.equals(""))
			returnValue += ("?" + queryPart);
		return returnValue;
	}
	
	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public RssItem getItem(int index) {
		RssItem returnValue;
		try {
			returnValue = (RssItem) items.elementAt(index);
		} catch (Exception e) {
			returnValue = null;
		}
		return returnValue;
	}
	
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Adds items read from the cache file through this handler, then puts a fresh query item at
	 * index 0. A missing file loads nothing and leaves lastModified unchanged.
	 */
	private void loadCache(FeedWriter writer) throws FeedException {
		if (includeQuery)
			FeedUtils.recordUrl(appendQuery(baseUrl, writer.getQueryItem()));			
		else FeedUtils.recordUrl(baseUrl);
		if (sourceMode == LOAD_FROM_FILE) {
			if (cacheFilePath == null)
				throw new FeedException("rsb:cache", "A file name should be specified to use feed caching.");
	        
			File f = new File(cacheFilePath);
			if (f.exists()) {
            	// lastModified takes the file's modification time, not the time it was read.
            	lastModified = new Date(f.lastModified()).toGMTString();

				try {
	                RssItem feedInfo = writer.getFeedInfo();
	                RssItem queryItem = new RssItem();
	                writer.setChannel(queryItem);
					writer.beginChannel(feedInfo);
					writer.setHandler(this); // catch all the new items we find
					
					String cacheURL = cacheFilePath;
					if (cacheURL.indexOf("://") != -1)
						cacheURL = "file://" + cacheFilePath;
						
					FeedReader reader = new FeedReader(cacheURL);
					reader.read(writer, false);
					items.add(0,queryItem); // insert query parameters
				}
				finally {
					writer.endChannel();
					writer.endRoot();
					writer.endFeed();
				}
			}
		}
	}

}
