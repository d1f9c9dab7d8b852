package ElnoBex;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Helpers of the feed engine.
 */
public class FeedUtils {
	private static final Logger LOG = Logger.getLogger("ElnoBex.feed");

	private FeedUtils() {
	}

	/**
	 * A parser for the feed at a URL or file path.
	 */
	public static FeedParser createParser(String name, String url) throws FeedException {
		if (url == null || url.length() == 0)
			throw new FeedException("rsb:feed", "No URL was given for the feed '" + name + "'.");
		return new FeedReader(url);
	}

	/**
	 * As createParser(name, url); a file path that is not a URL is resolved against the writer. An
	 * empty one is refused as there, before it could resolve to the writer's base directory.
	 */
	public static FeedParser createParser(FeedWriter writer, String name, String url) throws FeedException {
		if (url != null && url.length() > 0 && url.indexOf("://") == -1)
			url = resolveFile(writer, url);
		return createParser(name, url);
	}

	/**
	 * The item's values as a URL query, name=value joined by '&', both encoded.
	 */
	public static String buildQuery(RssItem query) {
		StringBuilder sb = new StringBuilder();
		if (query == null)
			return "";
		Vector names = query.listAttributes("*", false);
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			Vector values = query.getValues(name, false);
			for (int j = 0; values != null && j < values.size(); j++) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=');
				sb.append(URLEncoder.encode(String.valueOf(values.get(j)), StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}

	/**
	 * Logs the URL whose items are being served from the cache.
	 */
	public static void recordUrl(String url) {
		LOG.fine("Feed served from the cache: " + url);
	}

	/**
	 * Matches a name against a pattern where '*' stands for any run of characters and '?' for one,
	 * ignoring case. A null or empty pattern matches every name.
	 */
	public static boolean matchesPattern(String name, String pattern) {
		if (pattern == null || pattern.length() == 0)
			return true;
		if (name == null)
			return false;
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '*' || c == '?') {
				if (literal.length() > 0)
					regex.append(Pattern.quote(literal.toString()));
				literal.setLength(0);
				regex.append(c == '*' ? ".*" : ".");
			} else
				literal.append(c);
		}
		if (literal.length() > 0)
			regex.append(Pattern.quote(literal.toString()));
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name).matches();
	}

	/**
	 * An absolute path unchanged; a relative one against the writer's base directory (or the
	 * working directory when there is none).
	 */
	public static String resolveFile(FeedWriter writer, String path) {
		File file = new File(path);
		if (file.isAbsolute() || writer == null || writer.getBaseDirectory() == null)
			return file.getPath();
		return new File(writer.getBaseDirectory(), path).getPath();
	}
}
