package ElnoBex;

/**
 * Receives the records a source reader reads.
 */
public interface RecordListener {
	void onRecord(int type, String record);
}
