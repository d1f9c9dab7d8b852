package ElnoBex;

/**
 * Error of the archive and transfer pieces: an error code and a message. Unchecked, because
 * stream methods that declare only IOException (NumberedFileInputStream.read) and methods that
 * declare nothing (TempBackedStreamBuffer.write) throw it.
 */
public class ArchiveException extends RuntimeException {

	private final int code;

	public ArchiveException(int code, String message) {
		super(message);
		this.code = code;
	}

	public ArchiveException(String message) {
		this(0, message);
	}

	public ArchiveException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
}
