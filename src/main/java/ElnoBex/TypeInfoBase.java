package ElnoBex;

/**
 * Descriptor of a data type: its type code, size in bytes, an option flag and a category.
 */
abstract class TypeInfoBase {

	protected int typeCode;
	protected int size;
	protected boolean option;
	protected int category;

	protected TypeInfoBase() {
	}

	protected void initType(int typeCode, int size) {
		initTypeWithOption(typeCode, size, false);
	}

	protected void initTypeWithOption(int typeCode, int size, boolean option) {
		this.typeCode = typeCode;
		this.size = size;
		this.option = option;
	}

	/** Name of the type, formed from its code. */
	public String getName() {
		return "type" + typeCode;
	}
}
