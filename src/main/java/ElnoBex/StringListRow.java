/*
 * Row whose values are its first field turned into a string array.
 */
package ElnoBex;

class StringListRow extends RecordBase {
	public String[] getValues() {
		return toStringArray(getField(0));
	}
}
