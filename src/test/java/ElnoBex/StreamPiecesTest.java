/*
 * Exercises three stream helpers with JUnit: TempBackedStreamBuffer held in memory and spilled to
 * a file under the test's temporary directory, NumberedFileInputStream reading numbered files as
 * one stream, and StreamCopyTask moving one buffer's bytes into another. Each test builds its
 * data, pushes it through, and checks the bytes, the counts and the files left in the directory.
 */
package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamPiecesTest {

	@TempDir
	Path dir;

	@Test
	void tempBackedBufferInMemoryAndTempFile() throws Exception {
		byte[] data = "hello, pipeline".getBytes(StandardCharsets.US_ASCII);
		// A null mode keeps the bytes in memory, while the directory path makes the buffer write
		// through a temp file, so both branches run the same writes.
		for (String mode : new String[] { null, dir.toString() }) {
			TempBackedStreamBuffer buffer = new TempBackedStreamBuffer(mode);
			OutputStream out = buffer.getOutputStream();
			// The bytes arrive through the array write, the single-byte write and the buffer's own
			// write, and all three must append in order: 5 bytes, then 1, then the remaining 9 of
			// the 15.
			out.write(data, 0, 5);
			out.write(data[5]);
			buffer.write(data, 6, data.length - 6);

			InputStream in = buffer.getInputStream();
			assertArrayEquals(data, in.readAllBytes());
			assertEquals(-1, in.read());
			if (mode == null) {
				assertNull(buffer.getTempAccess());
				assertArrayEquals(data, buffer.getBuffer());
			} else {
				// Exactly one temp file exists while the file-backed buffer holds data, getBuffer
				// refuses to hand the bytes back, and reset removes the file.
				assertEquals(1, dir.toFile().list().length);
				assertThrows(ArchiveException.class, buffer::getBuffer);
				buffer.reset();
				assertEquals(0, dir.toFile().list().length);
			}
		}
	}

	@Test
	void numberedFilesReadAsOneStream() throws Exception {
		Files.writeString(dir.resolve("part00.txt"), "ab");
		Files.writeString(dir.resolve("part01.txt"), "");
		Files.writeString(dir.resolve("part02.txt"), "cde");
		// The ?? pattern matches the two-digit numbers; the empty part01 is passed over, so one
		// read returns all 5 bytes and getSequence reports 3 after the last file.
		try (NumberedFileInputStream in = new NumberedFileInputStream(dir.resolve("part??.txt").toString())) {
			byte[] b = new byte[10];
			assertEquals(5, in.read(b));
			assertEquals("abcde", new String(b, 0, 5, StandardCharsets.US_ASCII));
			assertEquals(-1, in.read());
			assertEquals(3, in.getSequence());
		}
		String missing = new File(dir.toFile(), "none.txt").getPath();
		ArchiveException e = assertThrows(ArchiveException.class, () -> new NumberedFileInputStream(missing));
		// A name with no matching file fails in the constructor, with error code 4.
		assertEquals(4, e.getCode());
	}

	@Test
	void streamCopyTaskCopiesInputToOutput() throws Exception {
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++) {
			// The cast wraps i * 31 modulo 256, so the 10000 bytes vary rather than repeat a
			// single value.
			data[i] = (byte) (i * 31);
		}
		TempBackedStreamBuffer source = new TempBackedStreamBuffer(null);
		source.write(data, 0, data.length);
		TempBackedStreamBuffer target = new TempBackedStreamBuffer(dir.toString());
		StreamCopyTask task = new StreamCopyTask();
		task.addInput(new TaskInput(source));
		task.addOutput(new TaskOutput(target));
		task.execute();
		assertEquals(data.length, target.getBytesWritten());
		assertArrayEquals(data, target.getInputStream().readAllBytes());
		// reset releases the target's temp file once the copy has been checked.
		target.reset();
	}
}
