package ElnoBex;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A URL taken apart; getPath gives its decoded path.
 */
public class ParsedUrl {
	private final URI uri;

	public ParsedUrl(String url) throws URISyntaxException {
		uri = new URI(url);
	}

	public String getPath() {
		return uri.getPath();
	}
}
