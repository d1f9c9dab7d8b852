package ElnoBex;

/**
 * One message of a packet stream: its kind, and where its body lies in the stream's bytes.
 */
class Element {
	private final ElementKind kind;
	private final int offset;
	private final int length;

	Element(ElementKind kind, int offset, int length) {
		this.kind = kind;
		this.offset = offset;
		this.length = length;
	}

	ElementKind getKind() {
		return kind;
	}

	int getOffset() {
		return offset;
	}

	int getLength() {
		return length;
	}
}
