package ElnoBex;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files (not folders) whose name matches a pattern ('*', '?'; empty means all).
 */
public class FilePatternFilter implements FilenameFilter {
	private final String pattern;

	public FilePatternFilter(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public boolean accept(File dir, String name) {
		return new File(dir, name).isFile() && FeedUtils.matchesPattern(name, pattern);
	}
}
