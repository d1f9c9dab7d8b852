package ElnoBex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import org.junit.jupiter.api.Test;

class SqlModelTest
{
	private static String generate(String sql) throws Exception
	{
		return new SqlBuilder(null, new DatabricksDialect()).generate(StatementRequest.parse(sql).getNode());
	}

	@Test
	void classifiesEachStatementKind()
	{
		String[][] cases = {
			{ "SELECT a FROM t", "SELECT" },
			{ "INSERT INTO t (a, b) VALUES (1, 'x')", "INSERT" },
			{ "INSERT INTO t SELECT * FROM u", "INSERT" },
			{ "UPDATE t SET a = 1 WHERE b = 2", "UPDATE" },
			{ "DELETE FROM s.t WHERE a IS NULL", "DELETE" },
			{ "MERGE INTO t USING u ON t.id = u.id WHEN MATCHED THEN DELETE", "MERGE" },
			{ "CREATE OR REPLACE TABLE t (a INT)", "CREATE" },
			{ "CREATE GLOBAL TEMP VIEW v AS SELECT 1", "CREATEVIEW" },
			{ "ALTER TABLE t RENAME TO t2", "ALTERTABLE" },
			{ "DROP TABLE IF EXISTS t", "DROP" },
			{ "USE CATALOG `main`", "UNKNOWN" },
		};
		for(String[] c : cases)
			assertEquals(c[1], StatementRequest.parse(c[0]).getType().name(), c[0]);
		assertTrue(StatementRequest.parse("INSERT INTO t SELECT * FROM u").getInsert().getSelectSource() != null);
		assertEquals("main", ((UseCatalogStatement) StatementRequest.parse("USE CATALOG `main`").getNode()).getCatalog());
		assertEquals("s", StatementRequest.parse("DELETE FROM s.t").getTarget().getSchema());
	}

	@Test
	void unparsableTextKeepsNoNodeOrIsMarkedParseFailed()
	{
		for(String sql : new String[] { "SHOW TABLES", "SELECT a + 1 FROM t", "CREATE FUNCTION f AS 'x'", "USE db" })
		{
			StatementRequest r = StatementRequest.parse(sql);
			assertNull(r.getNode(), sql);
			assertEquals(StatementType.UNKNOWN, r.getType());
			assertEquals(sql, r.getSql());
		}
		assertTrue(StatementRequest.parse("UPDATE t SET a = 1 WHERE EXISTS (SELECT 1 FROM u)").getNode().getHints().contains("ParseFailed"));
		assertTrue(StatementRequest.parse("MERGE INTO t USING (SELECT 1) s ON x WHEN MATCHED THEN DELETE").getNode().getHints().contains("ParseFailed"));
		assertTrue(StatementRequest.parse("MERGE INTO t USING u ON t.id = u.id WHEN MATCHED THEN DELETE").getNode().getHints().isEmpty());
	}

	@Test
	void writesStatementsBackWithBackquotes() throws Exception
	{
		assertEquals("ALTER TABLE `s`.`t` ADD COLUMN (`a` DECIMAL(10,2))", generate("ALTER TABLE s.t ADD COLUMN (a decimal(10, 2))"));
		assertEquals("ALTER TABLE `t` ADD COLUMNS (`a` INT, `b` ARRAY<STRING>)", generate("ALTER TABLE t ADD COLUMNS (a INT, b ARRAY<STRING>)"));
		assertEquals("ALTER TABLE `t` CHANGE COLUMN `a` SET NOT NULL", generate("ALTER TABLE t CHANGE COLUMN a SET NOT NULL"));
		assertEquals("ALTER TABLE `t` RENAME COLUMN `a` TO `b`", generate("ALTER TABLE t RENAME COLUMN a TO b"));
		assertEquals("ALTER TABLE `t` RENAME TO `s`.`u`", generate("ALTER TABLE t RENAME TO s.u"));
		assertEquals("UPDATE `t` SET `a` = 'x', `b` = NULL WHERE `id` = 1 AND (`c` LIKE 'p%' OR `d` IS NOT NULL)",
				generate("update t set a = 'x', b = null where id = 1 and (c like 'p%' or d is not null)"));
		assertEquals("DELETE FROM `c`.`s`.`t` WHERE NOT (`a` <> 2)", generate("DELETE FROM c.s.t WHERE NOT a != 2"));
		assertEquals("MERGE INTO `t` AS `d` USING `u` AS `s` ON `d`.`id` = `s`.`id` WHEN MATCHED THEN UPDATE SET d.v = s.v",
				generate("MERGE INTO t d USING u AS s ON d.id = s.id WHEN MATCHED THEN UPDATE SET d.v = s.v;"));
		assertEquals("DROP TABLE IF EXISTS `t`", generate("drop table if exists t"));

		CreateTableStatement create = (CreateTableStatement) StatementRequest.parse(
				"CREATE TABLE IF NOT EXISTS t (id BIGINT NOT NULL COMMENT 'key', v STRING, PRIMARY KEY (id)) USING DELTA LOCATION '/mnt/x'").getNode();
		assertEquals("/mnt/x", create.getLocation());
		assertEquals("CREATE TABLE IF NOT EXISTS `t` (`id` BIGINT NOT NULL, `v` STRING, PRIMARY KEY (`id`)) USING DELTA LOCATION '/mnt/x'", create.toSql(true));
		assertEquals("CREATE TABLE IF NOT EXISTS `t` (`id` BIGINT NOT NULL, `v` STRING) USING DELTA LOCATION '/mnt/x'", create.toSql(false));

		SqlBuilder head = new SqlBuilder(null, new DatabricksDialect());
		head.setLegacyDataModel(false);
		head.setTable(new TableName("cat", "s", "t"));
		assertEquals("INSERT INTO `s`.`t` ", head.getSql());
	}

	@Test
	void bindsPositionalParameters() throws Exception
	{
		Parameters params = new Parameters();
		params.add(new ParamValue(Types.INTEGER, 5));
		params.add(new ParamValue(Types.VARCHAR, "it's"));
		assertEquals("SELECT * FROM t WHERE a = 5 AND b = '?' AND c = 'it\\'s' -- ?",
				ConnectionStringParser.bindParameters("SELECT * FROM t WHERE a = ? AND b = '?' AND c = ? -- ?", params));

		StatementRequest insert = StatementRequest.parse("INSERT INTO t (a, b) VALUES (?, ?)");
		SqlBuilder builder = new SqlBuilder(null, new DatabricksDialect());
		assertEquals("INSERT INTO `t` (`a`, `b`) VALUES (?, ?)", builder.generate(insert.getNode()));
		ConnectionStringParser.applyParameters(insert, params, null);
		SqlOptions options = SqlBuilder.Options.defaults();
		options.setInlineLiterals(true);
		builder.setOptions(options);
		assertEquals("5, 'it\\'s'", builder.formatValues(insert.getInsert().getColumns()));
		assertTrue(((SelectColumn) insert.getInsert().getColumns().get(0)).isParameter());
	}
}
