package ElnoBex;

/**
 * A name-value pair flagged as bounded.
 */
public class BoundedPair extends NameValuePair {

	public BoundedPair(Object n, Object v) {

		super(n, v);

		// The kind is the only thing that differs from a plain NameValuePair.
		setKind(4);
	}
}
