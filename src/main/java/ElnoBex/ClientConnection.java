package ElnoBex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Client side of a packet connection; gives the character set of text in row data.
 */
class ClientConnection {

	private final Charset charset;

	ClientConnection(Charset charset) {
		this.charset = charset;
	}

	Charset getCharset() {
		return charset == null ? StandardCharsets.UTF_8 : charset;
	}
}
