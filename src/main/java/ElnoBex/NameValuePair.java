package ElnoBex;

/**
 * A name, a value and a kind code telling how the pair is used.
 */
public class NameValuePair {

	protected Object name;
	protected Object value;
	protected int kind;

	public NameValuePair(Object name, Object value) {
		this.name = name;
		this.value = value;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}
}
