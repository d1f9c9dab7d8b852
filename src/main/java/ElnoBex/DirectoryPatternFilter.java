package ElnoBex;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the folders whose name matches a pattern ('*', '?'; empty means all).
 */
public class DirectoryPatternFilter implements FilenameFilter {
	private final String pattern;

	public DirectoryPatternFilter(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public boolean accept(File dir, String name) {
		return new File(dir, name).isDirectory() && FeedUtils.matchesPattern(name, pattern);
	}
}
