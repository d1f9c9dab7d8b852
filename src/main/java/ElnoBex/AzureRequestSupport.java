package ElnoBex;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Azure Blob storage requests signed with the account's Shared Key.
 */
final class AzureRequestSupport {
	private static final DateTimeFormatter HTTP_DATE =
			DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

	private AzureRequestSupport() {
	}

	/**
	 * The Blob service host of a storage account.
	 */
	static String getBlobHost(String account) {
		return account + ".blob.core.windows.net";
	}

	/**
	 * The current time in the RFC 1123 form of the x-ms-date header, for example
	 * "Sun, 11 Oct 2009 21:49:13 GMT".
	 */
	static String currentDate() {
		return HTTP_DATE.format(ZonedDateTime.now(ZoneOffset.UTC));
	}

	/**
	 * The Authorization value "SharedKey account:signature", the signature being the base64
	 * HMAC-SHA256 of the UTF-8 string to sign under the decoded account key.
	 */
	static String buildAuthorization(String account, byte[] key, String stringToSign) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		byte[] signature = mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8));
		return "SharedKey " + account + ":" + Base64.getEncoder().encodeToString(signature);
	}

	/**
	 * An exception that tells what the Blob service answered: the Code and Message of its XML error
	 * body when there is one, else the error's own text; the error is the cause.
	 */
	static Exception wrapException(String lastResponse, Exception error) {
		String code = element(lastResponse, "Code");
		String message = element(lastResponse, "Message");
		String text = code == null ? StringUtils.describe(error)
				: code + (message == null ? "" : ": " + message.trim());
		return new DataContextException("[AzureBlob]", "Failed to put the block, error: " + text, error);
	}

	private static String element(String xml, String name) {
		if (xml == null) {
			return null;
		}
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
