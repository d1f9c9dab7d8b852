package ElnoBex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Names of the aggregate functions of Spark SQL.
 */
public class FunctionRegistry
{
	private static final Set<String> AGGREGATES = new HashSet<>(Arrays.asList(
		"COUNT", "COUNT_DISTINCT", "SUM", "AVG", "MIN", "MAX", "MEAN", "STDDEV", "STDDEV_POP",
		"STDDEV_SAMP", "VARIANCE", "VAR_POP", "VAR_SAMP", "FIRST", "LAST", "COLLECT_LIST",
		"COLLECT_SET", "APPROX_COUNT_DISTINCT", "PERCENTILE", "PERCENTILE_APPROX", "ANY", "SOME",
		"EVERY", "BOOL_AND", "BOOL_OR", "MAX_BY", "MIN_BY", "MEDIAN", "MODE"));

	public static boolean isAggregate(String name)
	{
		return name != null && AGGREGATES.contains(name.toUpperCase(Locale.ROOT));
	}
}
