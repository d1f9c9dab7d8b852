/*
 * Drives the local file service through a feed writer rooted at a temporary folder, so relative
 * names such as "sub/a.txt" resolve inside it; it writes, appends and reads a file, then checks
 * type queries, name and parent, and filtered directory listings.
 */
package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalFileServiceTest {
	@TempDir
	Path dir;

	@Test
	void filesResolvedAgainstTheWriter() throws Exception {
		FileService files = new LocalFileService(new FeedWriter(dir.toString(), new StringWriter()));
		try (OutputStream out = files.openOutput("sub/a.txt", "f", false)) {
			out.write("one".getBytes(StandardCharsets.UTF_8));
		}
		// Mode "+" appends, which is why the read-back is "onetwo".
		try (OutputStream out = files.openOutput("sub/a.txt", "+", false)) {
			out.write("two".getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = files.openInput("sub/a.txt", null, false)) {
			assertEquals("onetwo", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		files.openOutput("sub/b.log", "", false).close();

		assertTrue(files.exists("sub/a.txt", null));
		assertEquals("file", files.getType("sub/a.txt", null));
		assertEquals("dir", files.getType("sub", null));
		assertEquals("unknown", files.getType("none", null));
		assertEquals("a.txt", files.getName("sub/a.txt"));
		assertEquals(dir.resolve("sub").toString(), files.getParent("sub/a.txt"));
		assertThrows(FeedException.class, () -> files.getLastModified("none"));

		// The pattern "*.TXT" matches a.txt regardless of case, and the size 6 is the bytes of
		// "one" and "two".
		FileEntry[] txt = files.listFiles("sub", "*.TXT", "file");
		assertEquals(1, txt.length);
		assertEquals("a.txt", txt[0].name);
		assertEquals(6, txt[0].size);
		assertEquals(dir.resolve("sub/a.txt").toFile().getCanonicalPath(), txt[0].path);
		// The modified time is given to the second with no zone or fraction.
		assertTrue(txt[0].modified.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(2, files.listFiles("sub", "", "all").length);
		FileEntry[] dirs = files.listFiles(dir.toString(), "", "dir");
		assertEquals("sub", dirs[0].name);
		assertEquals("dir", dirs[0].type);
		// An unknown type filter returns null rather than an empty array.
		assertNull(files.listFiles("sub", "", "other"));
	}
}
