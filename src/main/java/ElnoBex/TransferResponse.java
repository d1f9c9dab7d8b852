package ElnoBex;

/**
 * Status line and headers of a response.
 */
public class TransferResponse {

	int statusCode;
	final ResponseHeaderList headers = new ResponseHeaderList();

	public TransferResponse() {
	}
}
