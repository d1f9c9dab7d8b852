/*
 * Accepts written bytes and serves them back in order, holding them either in memory or, when a
 * directory is given, in a temporary file created there on first use. Every write adds to a
 * running byte count and a CRC. Reads track their own position separately. The input and output
 * stream adapters both delegate to this same object, so data written through one can be read back
 * through the other.
 */
package ElnoBex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class TempBackedStreamBuffer implements InStreamAdapter, OutStreamAdapter {

	private CrcCalculator crc = new CrcCalculator();
	private long bytesWritten = 0L;
	private long readPosition = 0L;
	private MemoryBuffer memBuffer = null;
	private RandomAccessFile tempAccess = null;
	private File tempFile = null;
	private long declaredSize;
	private File tempDir = null;
	private boolean useTempFile = false;
	private BufferInputStream inputStream = null;
	private BufferOutputStream outputStream = null;

	/**
	 * The storage mode is fixed here: a non-empty dirPath selects a temp file, and a null or empty
	 * one selects the memory buffer.
	 */
	public TempBackedStreamBuffer(String dirPath) {
		if (dirPath != null && dirPath.length() > 0) {
			tempDir = new File(dirPath);
			useTempFile = true;
		} else {
			memBuffer = new MemoryBuffer();
			useTempFile = false;
		}
	}

	public RandomAccessFile getTempAccess() {
		// The temp file is created on first use. In memory mode this returns null.
		if (useTempFile && tempAccess == null) {
			tempAccess = createTempFile(tempDir);
		}
		return tempAccess;
	}

	private RandomAccessFile createTempFile(File dir) throws ArchiveException {
		try {
			tempFile = File.createTempFile("sevenzTemp", "tmpfile", dir);
			return new RandomAccessFile(tempFile, "rw");
		} catch (IOException e) {
			throw new ArchiveException(e);
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws ArchiveException {
		long bytesRead = -1L;
		if (useTempFile) {
			try {
				// Rewinds only while readPosition is 0, so the first read starts at the beginning.
				// After that, reads follow the file pointer, which writes leave where it was.
				if (readPosition <= 0L) {
					getTempAccess().seek(0L);
				}
				bytesRead = getTempAccess().read(buffer, offset, length);
			} catch (IOException e) {
				throw new ArchiveException(e);
			}
		} else {
			// Example: with 10 bytes buffered, readPosition 6 and length 8, four bytes (6 to 9)
			// are copied to buffer[offset..offset+3] and readPosition becomes 10. The next read
			// finds nothing remaining and returns -1.
			long remaining = memBuffer.size() - readPosition;
			if (remaining > 0L) {
				bytesRead = Math.min(remaining, length);
				if (bytesRead > 0L) {
					byte[] data = memBuffer.copyRange((int) readPosition,
							(int) (readPosition + bytesRead));
					for (int i = 0; i < bytesRead; i++) {
						buffer[offset + i] = data[i];
					}
				}
			}
		}
		// readPosition advances only on a positive count, so a -1 end-of-data result leaves it
		// unchanged.
		if (bytesRead > 0L) {
			readPosition += bytesRead;
		}
		return (int) bytesRead;
	}

	@Override
	public void write(byte[] buffer, int offset, int length) {
		if (useTempFile) {
			try {
				RandomAccessFile access = getTempAccess();
				// The file pointer is saved, the write goes to the end, and the pointer is
				// restored. This way a write that comes between reads does not move where the next
				// read starts.
				long pointer = access.getFilePointer();
				access.seek(access.length());
				access.write(buffer, offset, length);
				access.seek(pointer);
			} catch (IOException e) {
				throw new ArchiveException(e);
			}
		} else {
			try {
				memBuffer.appendRange(buffer, offset, offset + length);
			} catch (Exception e) {
				// A failed in-memory append is reported as error 153, pointing the user to the
				// TempPath setting.
				throw new ArchiveException(
						153,
						"Out of memory, please set TempPath config.");
			}
		}
		// The count and the CRC are updated only after the bytes have been stored, so a failed
		// write does not change them.
		bytesWritten += length;
		crc.update(buffer, offset, length);
	}

	int readByte() throws ArchiveException {
		int value = -1;
		if (useTempFile) {
			try {
				if (readPosition <= 0L) {
					getTempAccess().seek(0L);
				}
				value = getTempAccess().read();
			} catch (IOException e) {
				throw new ArchiveException(e);
			}
		} else if (readPosition >= 0L
				&& readPosition < memBuffer.size()) {
			// Masking with 0xFF yields 0 to 255, so a stored byte of 0xFF is not mistaken for the
			// -1 end marker.
			value = memBuffer.byteAt((int) readPosition) & 0xFF;
		}
		if (value > -1) {
			readPosition += 1L;
		}
		return value;
	}

	void writeByte(int value) throws ArchiveException {
		if (useTempFile) {
			try {
				RandomAccessFile access = getTempAccess();
				long pointer = access.getFilePointer();
				access.seek(access.length());
				access.write(value);
				access.seek(pointer);
			} catch (IOException e) {
				throw new ArchiveException(e);
			}
		} else {
			memBuffer.appendByte((byte) value);
		}
		bytesWritten += 1L;
		crc.updateByte(value);
	}

	@Override
	public long getBytesWritten() {
		return bytesWritten;
	}

	/**
	 * Closes and deletes the temp file, empties the memory buffer and rewinds reading to the
	 * start. bytesWritten, the CRC and declaredSize keep their values.
	 */
	public void reset() throws ArchiveException {
		if (tempAccess != null) {
			try {
				tempAccess.close();
				tempAccess = null;
				tempFile.delete();
				tempFile = null;
			} catch (IOException e) {
				throw new ArchiveException(e);
			}
		}
		if (memBuffer != null) {
			memBuffer.clear();
		}
		readPosition = 0L;
	}

	@Override
	public long getLength() {
		// A positive declared size takes precedence. Example: after 40 bytes are written and
		// setLength(100) is called, this returns 100. With a declared size of 0 it returns 40.
		if (declaredSize > 0L) {
			return declaredSize;
		}
		return bytesWritten;
	}

	@Override
	public void setLength(long size) {
		declaredSize = size;
	}

	public byte[] getBuffer() throws ArchiveException {
		if (useTempFile) {
			// Works only in memory mode; in temp-file mode it throws.
			throw new ArchiveException(
					"Not to support get buffer when it uses temp file.");
		}
		return memBuffer.toByteArray();
	}

	@Override
	public InputStream getInputStream() {
		// The stream adapters are created once and then reused on every later call.
		if (inputStream == null) {
			inputStream = new BufferInputStream(this);
		}
		return inputStream;
	}

	@Override
	public OutputStream getOutputStream() {
		if (outputStream == null) {
			outputStream = new BufferOutputStream(this);
		}
		return outputStream;
	}
}
