/*
 * Type info whose code, size, option flag and category are fixed by its constructor.
 */
package ElnoBex;

class FixedTypeInfo extends TypeInfoBase {
	public FixedTypeInfo() {
		initTypeWithOption(23, 4, false);
		category = 3;
	}
}
