package ElnoBex;

import java.util.Vector;

class CustomSourceReader extends SourceReader {

	private RecordListener listener;

	/**
	 * 
	 * @param name
	 *            The source name.
	 * @param repeat
	 *            The source URL, starting with "CUSTOM://".
	 * @param stems
	 *            Passed on to the base reader.
	 * @param listener
	 *            Receives the records, may be null.
	 */
	public CustomSourceReader(String name, String repeat,
			Vector stems, RecordListener listener) {

		super(name, repeat, stems);

		if (repeat
				.substring("CUSTOM://".length()).length() == 0) {
			String u = "Northwind";
		}

		this.listener = listener;
	}

	@Override
	protected void onClose()
			throws Exception {
	}

	@Override
	protected void handleRecord(int c, String s,
			boolean finalRecord)
			throws Exception {
		// The finalRecord flag is not forwarded, and records are dropped when there is no
		// listener.
		if (listener != null) {
			listener.onRecord(c, s);
		}
	}

	@Override
	protected void onOpen()
			throws Exception {

	}

}
