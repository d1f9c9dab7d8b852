package ElnoBex;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A point in time written as text, in local time. The format is either "s" (sortable,
 * yyyy-MM-ddTHH:mm:ss) or a SimpleDateFormat pattern.
 */
public class DateTimeValue {
	private final Date value;

	public DateTimeValue(Date value) {
		this.value = value;
	}

	public String format(String format) {
		String pattern = "s".equals(format) ? "yyyy-MM-dd'T'HH:mm:ss" : format;
		return new SimpleDateFormat(pattern).format(value);
	}
}
