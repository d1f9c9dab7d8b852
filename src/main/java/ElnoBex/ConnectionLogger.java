/*
 * Logs messages for one named connection, filtering them against a numeric level threshold and
 * handing them to a pluggable sink. Public trace, debug, info, warn and error calls map to levels
 * 5 down to 1. Formatted variants first resolve their arguments through LogFormatter. Every path
 * ends in logMessage, which prefixes the level name, appends any stack trace and tags the text
 * with the connection name. Nothing is written until a sink is set and the level is raised above
 * its default of 0.
 */
package ElnoBex;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ConnectionLogger extends BaseLogger
{
	/**
	 * While null, every logging call returns without doing anything.
	 */
	private LogSink sink;
	private String connectionName;
	/**
	 * The default of 0 disables every public level, since the lowest one they use is 1.
	 */
	protected int logLevel = 0;

	/**
	 * Levels outside 1 to 5 that still pass the threshold get an empty prefix. A throwable's stack
	 * trace goes on a new line after the message.
	 */
	private void logMessage(int level, String message, Throwable throwable)
	{
		if (!isLevelEnabled(level) || sink == null) return;
		String prefix = "";
		switch (level)
		{
			case 1:
				prefix = "ERROR: ";
				break;
			case 2:
				prefix = "WARN: ";
				break;
			case 3:
				prefix = "INFO: ";
				break;
			case 4:
				prefix = "DEBUG: ";
				break;
			case 5:
				prefix = "TRACE: ";
				break;
		}
		String text = prefix + message;
		if (throwable != null)
		{
			StringWriter trace = new StringWriter();
			throwable.printStackTrace(new PrintWriter(trace));
			text += System.lineSeparator() + trace;
		}
		// The connection name fills {0} and the prefixed message, with any stack trace, fills {1}.
		this.sink.logFormat(level, LogCategory.GENERAL, "[Connection: {0}]\t{1}", new String[] { this.connectionName, text });
	}

	/**
	 * The level is checked before formatting, so disabled messages cost no formatting work. The
	 * formatter's result supplies both the text and any throwable, and logMessage appends that
	 * throwable as a stack trace.
	 */
	private void logFormatted(int level, String formatString, Object param1, Object param2)
	{
		if (!isLevelEnabled(level) || sink == null) return;

		FormattedMessage record = LogFormatter.format(formatString, param1, param2);
		logMessage(level, record.getMessage(), record.getThrowable());
	}

	/**
	 * This works like logFormatted but takes any number of arguments, for calls with more than two
	 * parameters.
	 */
	private void logFormattedArgs(int level, String formatString, Object... params)
	{
		if (!isLevelEnabled(level) || sink == null) return;

		FormattedMessage record = LogFormatter.formatArgs(formatString, params);
		logMessage(level, record.getMessage(), record.getThrowable());
	}

	// Levels run from 1 (error) to 5 (trace); a message is logged when its level does not exceed the configured one.
	protected boolean isLevelEnabled(int level)
	{
		return (level <= this.logLevel);
	}

	/**
	 * Each level family below follows one pattern: a plain message or a throwable goes straight to
	 * logMessage, one or two arguments go through logFormatted, and a varargs list goes through
	 * logFormattedArgs.
	 */
	@Override
	public boolean isTraceEnabled()
	{
		return isLevelEnabled(5);
	}

	@Override
	public void trace(String message)
	{
		logMessage(5, message, null);
	}

	@Override
	public void trace(String message, Object param1)
	{
		// The unused second slot is passed as null, so one- and two-argument calls share a single
		// formatter path.
		logFormatted(5, message, param1, null);
	}

	@Override
	public void trace(String message, Object param1, Object param2)
	{
		logFormatted(5, message, param1, param2);
	}

	@Override
	public void trace(String message, Object... params)
	{
		logFormattedArgs(5, message, params);
	}

	@Override
	public void trace(String message, Throwable throwable)
	{
		logMessage(5, message, throwable);
	}

	@Override
	public boolean isDebugEnabled()
	{
		return isLevelEnabled(4);
	}

	@Override
	public void debug(String message)
	{
		logMessage(4, message, null);
	}

	@Override
	public void debug(String message, Object param1)
	{
		logFormatted(4, message, param1, null);
	}

	@Override
	public void debug(String message, Object param1, Object param2)
	{
		logFormatted(4, message, param1, param2);
	}

	@Override
	public void debug(String message, Object... params)
	{
		logFormattedArgs(4, message, params);
	}

	@Override
	public void debug(String message, Throwable throwable)
	{
		logMessage(4, message, throwable);
	}

	@Override
	public boolean isInfoEnabled()
	{
		return isLevelEnabled(3);
	}

	@Override
	public void info(String message)
	{
		logMessage(3, message, null);
	}

	@Override
	public void info(String message, Object param1)
	{
		logFormatted(3, message, param1, null);
	}

	@Override
	public void info(String message, Object param1, Object param2)
	{
		logFormatted(3, message, param1, param2);
	}

	@Override
	public void info(String message, Object... params)
	{
		logFormattedArgs(3, message, params);
	}

	@Override
	public void info(String message, Throwable throwable)
	{
		logMessage(3, message, throwable);
	}

	@Override
	public boolean isWarnEnabled()
	{
		return isLevelEnabled(2);
	}

	@Override
	public void warn(String message)
	{
		logMessage(2, message, null);
	}

	@Override
	public void warn(String message, Object param1)
	{
		logFormatted(2, message, param1, null);
	}

	@Override
	public void warn(String message, Object param1, Object param2)
	{
		logFormatted(2, message, param1, param2);
	}

	@Override
	public void warn(String message, Object... params)
	{
		logFormattedArgs(2, message, params);
	}

	@Override
	public void warn(String message, Throwable throwable)
	{
		logMessage(2, message, throwable);
	}

	@Override
	public boolean isErrorEnabled()
	{
		return isLevelEnabled(1);
	}

	@Override
	public void error(String message)
	{
		logMessage(1, message, null);
	}

	@Override
	public void error(String message, Object param1)
	{
		logFormatted(1, message, param1, null);
	}

	@Override
	public void error(String message, Object param1, Object param2)
	{
		logFormatted(1, message, param1, param2);
	}

	@Override
	public void error(String message, Object... params)
	{
		logFormattedArgs(1, message, params);
	}

	@Override
	public void error(String message, Throwable throwable)
	{
		logMessage(1, message, throwable);
	}

	/**
	 * Setting null silences the logger again.
	 */
	public void setSink(LogSink sink)
	{
		this.sink = sink;
	}

	/**
	 * For example, level 3 enables info, warn and error, but not debug or trace.
	 */
	public void setLogLevel(int level)
	{
		this.logLevel = level;
	}

	public void setConnectionName(String name)
	{
		this.connectionName = name;
	}

	public LogSink getSink()
	{
		return this.sink;
	}

	public int getLogLevel()
	{
		return this.logLevel;
	}

	public String getConnectionName()
	{
		return this.connectionName;
	}
}
