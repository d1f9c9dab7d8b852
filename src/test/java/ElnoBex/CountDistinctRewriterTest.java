/*
 * Rewrites COUNT(DISTINCT ...) in a parsed statement's select list, IN subquery and UNION ALL
 * branch, then checks the SQL regenerated with DatabricksDialect.
 */
package ElnoBex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class CountDistinctRewriterTest
{
	@Test
	void rewritesCountDistinctInSelectUnionAndSubquery() throws Exception
	{
		StatementRequest request = StatementRequest.parse(
				"SELECT COUNT(DISTINCT a) AS n, b FROM t WHERE b IN (SELECT COUNT(DISTINCT(c)) FROM u) GROUP BY b"
				+ " UNION ALL SELECT count(distinct x, y), 1 FROM v");
		new CountDistinctRewriter(null, new ArrayList<>()).rewrite(request.getNode(), null);

		// Lower-case count(distinct x, y) and the extra parentheses of DISTINCT(c) both become
		// COUNT_DISTINCT with plain arguments, and identifiers come back in backquotes.
		assertEquals("SELECT COUNT_DISTINCT(`a`) AS `n`, `b` FROM `t` WHERE `b` IN (SELECT COUNT_DISTINCT(`c`) FROM `u`)"
				+ " GROUP BY `b` UNION ALL SELECT COUNT_DISTINCT(`x`, `y`), 1 FROM `v`",
				new SqlBuilder(null, new DatabricksDialect()).generate(request.getNode()));
	}
}
