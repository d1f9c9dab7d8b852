package ElnoBex;

/**
 * Where a connection's log lines go.
 */
public interface LogSink {

	/**
	 * Writes one message at the given verbosity level (1 = errors and key events, higher = more
	 * detail); tag names the part of the driver that logs.
	 */
	void log(int level, String tag, String message);
}
