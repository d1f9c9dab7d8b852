/*
 * Keeps every option as a string in one case-insensitive map, so "timeout" and "Timeout" name the
 * same entry. Only the typed setters create entries: text and boolean setters go through put, and
 * numeric ones go through putNumber, which checks the bounds and records them per name. config can
 * then change only names already set. It parses and re-checks the value whenever a range is
 * recorded for that name, and stores any other value as given.
 */
package ElnoBex;

import java.util.Map;
import java.util.TreeMap;

/**
 * Option store of the archive and transfer components. Each setter records one named option;
 * config("Name=Value") sets an option by name and config("Name") or getOption(name) answers it.
 * Names are case-insensitive. The owner passed in is the callback that receives the engine's
 * events.
 */
public class ArchiveEngine {

	/** Set by the owner while it applies its defaults. */
	public boolean initializing = false;

	/**
	 * Holds whichever of the two callback interfaces the constructor was given, hence the Object
	 * type.
	 */
	private final Object events;
	private final Object context;
	private final Map<String, String> options = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/** Lowest and highest allowed value of each numeric option. */
	private final Map<String, long[]> ranges = new TreeMap<String, long[]>(String.CASE_INSENSITIVE_ORDER);

	public ArchiveEngine(ArchiveCallback callback, Object context) {
		this.events = callback;
		this.context = context;
	}

	public ArchiveEngine(ArchiveEvents events, Object context) {
		this.events = events;
		this.context = context;
	}

	/**
	 * "Name=Value" sets the option and returns ""; "Name" returns its value. An unknown name or a
	 * value out of range is an ArchiveException.
	 */
	public String config(String setting) throws ArchiveException {
		// For " RemotePort = 8080 " after setRemotePort(21), eq is 12, the name trims to
		// "RemotePort" and the value to "8080", which passes 0..65535 and is stored as "8080";
		// "RemotePort=70000" fails with 203 and "21" stays.
		int eq = setting.indexOf('=');
		String name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		if (eq < 0) {
			return getOption(name);
		}
		String value = setting.substring(eq + 1).trim();
		// Called only for its exception: a name no setter has stored yet is rejected with 202
		// before anything changes.
		getOption(name);
		// A range exists only once a numeric setter has run for this name; the one recorded by the
		// int setEncryptionAlgorithm stays after the String overload stores text, so config of
		// that name must then parse as a number.
		long[] range = ranges.get(name);
		if (range != null) {
			long number;
			try {
				number = Long.parseLong(value);
			} catch (NumberFormatException e) {
				// A ranged option given non-numeric text is refused with 203 and keeps its old
				// value.
				throw new ArchiveException(203, "Invalid value \"" + value + "\" for \"" + name + "\".");
			}
			putNumber(name, number, range[0], range[1]);
		} else {
			options.put(name, value);
		}
		return "";
	}

	public String getOption(String name) throws ArchiveException {
		String value = options.get(name);
		if (value == null) {
			throw new ArchiveException(202, "Unknown config property name \"" + name + "\".");
		}
		return value;
	}

	private void put(String name, Object value) {
		// String.valueOf gives "true" or "false" for booleans and "null" for a null text, so a
		// null setter argument is stored and later answered as "null" rather than as an unknown
		// name.
		options.put(name, String.valueOf(value));
	}

	private void putNumber(String name, long value, long min, long max) throws ArchiveException {
		// The bounds are checked before anything is written, so a refused value leaves both the
		// old value and the old range in place.
		if (value < min || value > max) {
			throw new ArchiveException(203, "Value " + value + " of \"" + name + "\" is not in " + min + ".." + max + ".");
		}
		// Recording the range on each call lets config find the bounds of the last numeric setter
		// used for this name.
		ranges.put(name, new long[] { min, max });
		options.put(name, String.valueOf(value));
	}

	// Options of both owners.

	public void setOverwrite(boolean value) { put("Overwrite", value); }

	public void setTimeout(int seconds) throws ArchiveException { putNumber("Timeout", seconds, 0, Integer.MAX_VALUE); }

	public void setEncryptionAlgorithm(String name) { put("EncryptionAlgorithm", name); }

	public void setEncryptionAlgorithm(int algorithm) throws ArchiveException { putNumber("EncryptionAlgorithm", algorithm, 0, Integer.MAX_VALUE); }

	// Transfer options (ArchiveEncryptionWriter).

	public void setStartByte(long offset) throws ArchiveException { putNumber("StartByte", offset, 0, Long.MAX_VALUE); }

	public void setLocalFile(String value) { put("LocalFile", value); }

	public void setRemoteFile(String value) { put("RemoteFile", value); }

	public void setUser(String value) { put("User", value); }

	public void setPassword(String value) { put("Password", value); }

	public void setRemoteHost(String value) { put("RemoteHost", value); }

	public void setLocalHost(String value) { put("LocalHost", value); }

	public void setKeyPassword(String value) { put("KeyPassword", value); }

	public void setFirewallHost(String value) { put("FirewallHost", value); }

	public void setFirewallUser(String value) { put("FirewallUser", value); }

	public void setFirewallPassword(String value) { put("FirewallPassword", value); }

	public void setCertStore(String value) { put("CertStore", value); }

	public void setHashAlgorithm(String value) { put("HashAlgorithm", value); }

	/**
	 * Ports are limited to 0..65535, so config("RemotePort=65536") is refused.
	 */
	public void setRemotePort(int port) throws ArchiveException { putNumber("RemotePort", port, 0, 65535); }

	public void setFirewallPort(int port) throws ArchiveException { putNumber("FirewallPort", port, 0, 65535); }

	public void setFirewallType(int type) throws ArchiveException { putNumber("FirewallType", type, 0, Integer.MAX_VALUE); }

	public void setSslProvider(int provider) throws ArchiveException { putNumber("SslProvider", provider, 0, Integer.MAX_VALUE); }

	public void setRetryCount(int count) throws ArchiveException { putNumber("RetryCount", count, 0, Integer.MAX_VALUE); }

	public void setPassive(boolean value) { put("Passive", value); }

	public void setCompress(boolean value) { put("Compress", value); }

	public void setValidateCertificate(boolean value) { put("ValidateCertificate", value); }

	// Archive options (CallbackForwarder).

	public void setArchiveFile(String value) { put("ArchiveFile", value); }

	public void setComment(String value) { put("Comment", value); }

	public void setExtractToPath(String value) { put("ExtractToPath", value); }

	public void setIncludeFiles(String value) { put("IncludeFiles", value); }

	public void setExcludeFiles(String value) { put("ExcludeFiles", value); }

	public void setRootPath(String value) { put("RootPath", value); }

	public void setMode(String value) { put("Mode", value); }

	public void setTempPath(String value) { put("TempPath", value); }

	public void setFilter(String value) { put("Filter", value); }

	public void setCompressionLevel(int level) throws ArchiveException { putNumber("CompressionLevel", level, 0, 9); }

	public void setArchiveType(int type) throws ArchiveException { putNumber("ArchiveType", type, 0, Integer.MAX_VALUE); }

	public void setRecurseDepth(int depth) throws ArchiveException { putNumber("RecurseDepth", depth, 0, Integer.MAX_VALUE); }

	public void setBufferSize(int size) throws ArchiveException { putNumber("BufferSize", size, 0, Integer.MAX_VALUE); }

	public void setMaxSize(long size) throws ArchiveException { putNumber("MaxSize", size, 0, Long.MAX_VALUE); }
}
