package ElnoBex;

/**
 * The kind of an Arrow IPC message: its header type (1 schema, 2 dictionary batch, 3 record batch).
 */
class ElementKind {
	private final int type;

	ElementKind(int type) {
		this.type = type;
	}

	int getType() {
		return type;
	}
}
