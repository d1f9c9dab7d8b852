package ElnoBex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS (0.9x, 1.0, 2.0) or Atom document from a URL or a file path with the JDK's SAX
 * parser.
 * <p>
 * The children of &lt;channel&gt; (Atom: &lt;feed&gt;) become values of the writer's query item,
 * each &lt;item&gt; (Atom: &lt;entry&gt;) becomes an RssItem handed to the writer. Elements without
 * a namespace, and those of RSS 1.0 and Atom, are named "rss:" + local name (Atom's id, summary and
 * updated as rss:guid, rss:description and rss:pubDate; an Atom link gives its href as rss:link
 * when it has no rel or rel="alternate", other links are skipped); elements of other namespaces
 * keep their prefixed name. An XML attribute of an element is stored as element@attribute, the
 * text (trimmed) as the element's value; repeated elements give several values. The channel item
 * gets rsb:format ("rss" or "atom") and rsb:url.
 */
public class FeedReader implements FeedParser {
	private static final String ATOM_NS = "http://www.w3.org/2005/Atom";
	private static final String RSS1_NS = "http://purl.org/rss/1.0/";

	private final String url;

	public FeedReader(String url) {
		this.url = url;
	}

	@Override
	public void parse(FeedWriter writer, boolean headerOnly) throws FeedException {
		read(writer, headerOnly);
	}

	public void read(FeedWriter writer, boolean headerOnly) throws FeedException {
		try (InputStream in = url.indexOf("://") != -1 ? new URL(url).openStream() : new FileInputStream(url)) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.newSAXParser().parse(in, new Handler(writer, headerOnly));
		} catch (StopReading stop) {
			// headerOnly: the first item was reached
		} catch (FeedError e) {
			throw e.error;
		} catch (IOException | SAXException | javax.xml.parsers.ParserConfigurationException e) {
			throw new FeedException("rsb:feed", "Failed to read the feed " + url + ". " + StringUtils.describe(e));
		}
	}

	private static class StopReading extends SAXException {
		private static final long serialVersionUID = 1L;
	}

	private static class FeedError extends SAXException {
		private static final long serialVersionUID = 1L;
		final FeedException error;

		FeedError(FeedException error) {
			this.error = error;
		}
	}

	private class Handler extends DefaultHandler {
		private final FeedWriter writer;
		private final boolean headerOnly;
		private int depth = 0;
		private int containerDepth = -1;
		private int itemDepth = -1;
		private RssItem item = null;
		private String valueName = null;
		private boolean skipValue = false;
		private StringBuilder text = new StringBuilder();

		Handler(FeedWriter writer, boolean headerOnly) {
			this.writer = writer;
			this.headerOnly = headerOnly;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			depth++;
			boolean feedNs = uri.length() == 0 || ATOM_NS.equals(uri) || RSS1_NS.equals(uri);
			if (depth == 1) {
				RssItem info = writer.getChannelInfo();
				if (info != null) {
					info.setValue("rsb:format", ATOM_NS.equals(uri) ? "atom" : "rss");
					info.setValue("rsb:url", url);
				}
				if (ATOM_NS.equals(uri) && "feed".equals(localName))
					containerDepth = depth;
				return;
			}
			if (itemDepth == -1 && feedNs && "channel".equals(localName)) {
				containerDepth = depth;
				return;
			}
			if (itemDepth == -1 && feedNs && ("item".equals(localName) || "entry".equals(localName))) {
				if (headerOnly)
					throw new StopReading();
				itemDepth = depth;
				item = new RssItem();
				return;
			}
			boolean isValue = (itemDepth != -1 && depth == itemDepth + 1)
					|| (itemDepth == -1 && depth == containerDepth + 1);
			if (!isValue)
				return;
			valueName = name(uri, localName, qName);
			text.setLength(0);
			skipValue = false;
			RssItem target = target();
			if (ATOM_NS.equals(uri) && "link".equals(localName)) {
				String rel = atts.getValue("rel");
				skipValue = true;
				if ((rel == null || "alternate".equals(rel)) && atts.getValue("href") != null && target != null)
					target.putValue(valueName, atts.getValue("href"));
				return;
			}
			for (int i = 0; i < atts.getLength() && target != null; i++)
				target.putValue(valueName + "@" + atts.getQName(i), atts.getValue(i));
			// an element with attributes and no text keeps only its attributes
			skipValue = atts.getLength() > 0;
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (valueName != null)
				text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (valueName != null && depth == (itemDepth != -1 ? itemDepth + 1 : containerDepth + 1)) {
				String value = text.toString().trim();
				RssItem target = target();
				if (target != null && !(skipValue && value.length() == 0))
					target.putValue(valueName, value);
				valueName = null;
			} else if (depth == itemDepth) {
				try {
					writer.addItem(item);
				} catch (FeedException e) {
					throw new FeedError(e);
				}
				item = null;
				itemDepth = -1;
			}
			depth--;
		}

		private RssItem target() {
			return item != null ? item : writer.getQueryItem();
		}

		private String name(String uri, String localName, String qName) {
			if (ATOM_NS.equals(uri)) {
				if ("id".equals(localName))
					return "rss:guid";
				if ("summary".equals(localName))
					return "rss:description";
				if ("updated".equals(localName))
					return "rss:pubDate";
			}
			if (uri.length() == 0 || ATOM_NS.equals(uri) || RSS1_NS.equals(uri))
				return "rss:" + localName;
			return qName.indexOf(':') != -1 ? qName : localName;
		}
	}
}
