/*
 * Declares a writer that extends WriterBase with calls for named values: text, names, labels,
 * flags, key-value pairs, booleans and blobs. Several of them take a field name and an index, and
 * startRecord and endRecord bracket a record.
 */
package ElnoBex;

public abstract interface RecordWriter extends WriterBase
{
	public abstract void writeText(String name, int index, String value);

	public abstract void writeFlags(String name, int index, boolean[] flags);

	public abstract void writeName(String name, int index, String value);

	public abstract void writeLabel(String name, int index, String value);

	public abstract void startRecord(String name);

	public abstract void endRecord(String name);

	public abstract void writeBlob(String name, long length, byte[] data);

	public abstract void writeKeyValue(String name, int index, String key, String value);

	public abstract void writeBoolean(String name, boolean value);

	public abstract void writeBooleanArray(String name, boolean[] values);
}
