/*
 * Answers whether a function name is a Spark SQL aggregate. The two shorter FunctionCall
 * constructors use it to set their aggregate flag.
 */
package ElnoBex;

import java.util.HashSet;
import java.util.Set;

/**
 * Knows which Spark SQL functions are aggregates.
 */
public class FunctionRegistry
{
    private static final Set<String> AGGREGATES = new HashSet<>();

    static
    {
        // The names are stored in lower case and isAggregate lower-cases its argument, so "SUM",
        // "Sum" and "sum" all match.
        for ( String name : new String[] { "any", "any_value", "approx_count_distinct", "approx_percentile", "array_agg", "avg", "bit_and", "bit_or", "bit_xor", "bool_and", "bool_or", "collect_list", "collect_set", "corr", "count", "count_if", "covar_pop", "covar_samp", "every", "first", "first_value", "kurtosis", "last", "last_value", "max", "max_by", "mean", "median", "min", "min_by", "mode", "percentile", "percentile_approx", "regr_avgx", "regr_avgy", "regr_count", "skewness", "some", "std", "stddev", "stddev_pop", "stddev_samp", "sum", "var_pop", "var_samp", "variance" })
            AGGREGATES.add(name);
    }

    public static boolean isAggregate(String name)
    {
        // A null name is not an aggregate.
        return name != null && AGGREGATES.contains(name.toLowerCase());
    }
}
