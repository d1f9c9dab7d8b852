/*
 * Type info built from fixed initType arguments, reporting getName as its type name.
 */
package ElnoBex;

class SimpleTypeInfo extends TypeInfoBase {
	public SimpleTypeInfo() {
		initType(13, 1);
	}

	public String getTypeName() {
		return getName();
	}
}
