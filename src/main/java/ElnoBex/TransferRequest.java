package ElnoBex;

/**
 * A request being built: its headers.
 */
public class TransferRequest {

	final RequestHeaderList headers = new RequestHeaderList();

	public TransferRequest() {
	}
}
