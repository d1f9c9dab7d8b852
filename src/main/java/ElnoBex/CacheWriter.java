package ElnoBex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Writes a feed cache file: an RSS 2.0 document whose channel holds the header's values and one
 * &lt;item&gt; per item written, so that FeedReader reads it back into the same names. A name
 * "rss:x" is written as element x, other names with their prefix (declared on the element), and
 * a name element@attribute as an attribute of the element. The header and the opening tags go out
 * before the first item (or in finish when there is none); finish closes the document and flushes
 * the output, which it leaves open.
 */
public class CacheWriter {
	public RssItem header = null;
	public OutputStream output = null;

	private Writer out = null;

	public void writeItem(FeedWriter writer, RssItem item) throws FeedException {
		try {
			begin();
			out.write("<item>\r\n");
			writeValues(item);
			out.write("</item>\r\n");
		} catch (IOException e) {
			throw failed(e);
		}
	}

	/**
	 * Records an error in the channel, as rsb:error.
	 */
	public void writeError(FeedWriter writer, Exception error) throws FeedException {
		try {
			begin();
			writeElement("rsb:error", new LinkedHashMap<String, String>(), StringUtils.describe(error));
		} catch (IOException e) {
			throw failed(e);
		}
	}

	public void finish(FeedWriter writer) throws FeedException {
		try {
			begin();
			out.write("</channel>\r\n</rss>\r\n");
			out.flush();
		} catch (IOException e) {
			throw failed(e);
		}
	}

	private void begin() throws IOException {
		if (out != null)
			return;
		out = new OutputStreamWriter(output, StandardCharsets.UTF_8);
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<rss version=\"2.0\">\r\n<channel>\r\n");
		if (header != null)
			writeValues(header);
	}

	private void writeValues(RssItem item) throws IOException {
		Vector names = item.listAttributes("*", false);
		LinkedHashSet<String> elements = new LinkedHashSet<>();
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			int at = name.indexOf('@');
			elements.add(at == -1 ? name : name.substring(0, at));
		}
		for (String element : elements) {
			LinkedHashMap<String, String> atts = new LinkedHashMap<>();
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.get(i);
				if (name.startsWith(element + "@"))
					atts.put(name.substring(element.length() + 1), item.getValue(name));
			}
			Vector values = item.getValues(element, false);
			if (values == null || values.size() == 0) {
				writeElement(element, atts, null);
				continue;
			}
			for (int j = 0; j < values.size(); j++)
				writeElement(element, j == 0 ? atts : new LinkedHashMap<String, String>(), (String) values.get(j));
		}
	}

	/**
	 * Writes one element; each prefix of the tag and its attributes is declared on it.
	 */
	private void writeElement(String name, Map<String, String> atts, String value) throws IOException {
		String tag = name.startsWith("rss:") ? name.substring(4) : name;
		LinkedHashSet<String> prefixes = new LinkedHashSet<>();
		StringBuilder sb = new StringBuilder("<" + tag);
		for (String n : atts.keySet())
			sb.append(' ').append(n).append("=\"").append(escape(atts.get(n))).append('"');
		addPrefix(prefixes, tag);
		for (String n : atts.keySet())
			addPrefix(prefixes, n);
		for (String prefix : prefixes)
			sb.append(" xmlns:").append(prefix).append("=\"urn:x-feed:").append(prefix).append('"');
		if (value == null)
			sb.append("/>\r\n");
		else
			sb.append('>').append(escape(value)).append("</").append(tag).append(">\r\n");
		out.write(sb.toString());
	}

	private static void addPrefix(LinkedHashSet<String> prefixes, String name) {
		int colon = name.indexOf(':');
		if (colon > 0 && !name.startsWith("xml:"))
			prefixes.add(name.substring(0, colon));
	}

	private static String escape(String text) {
		if (text == null)
			return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static FeedException failed(IOException e) {
		return new FeedException("rsb:cache", "Failed to write the cache. " + StringUtils.describe(e));
	}
}
