/*
 * Tests the result set builder over five unsorted rows: cached rows, limits, paging, sorting by
 * column or function alias, and joins of JSON records. Builders made on one QuerySession share
 * what an earlier one stored; on a fresh session there is nothing to work on and
 * DataContextException follows.
 */
package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ResultSetBuilderTest {

	static ColumnInfo col(String name) {
		return new ColumnInfo(0, "", "", "t", "t", name, name, Types.VARCHAR, 0, 0, 0, false, false,
				false, true, false, false, false, null, null, null);
	}

	/**
	 * Each array becomes one Vector row, in the order given.
	 */
	static Vector<Vector> rows(Object[]... rows) {
		Vector<Vector> v = new Vector<Vector>();
		for (Object[] r : rows)
			v.add(new Vector(Arrays.asList(r)));
		return v;
	}

	static List<List<Object>> read(ResultIterator rs) throws Exception {
		List<List<Object>> out = new ArrayList<>();
		while (rs.next()) {
			List<Object> row = new ArrayList<>();
			for (int i = 0; i < rs.getColumnCount(); i++)
				row.add(rs.getObject(i));
			out.add(row);
		}
		return out;
	}

	/**
	 * Takes alternating keys and values; keys must be strings and the count even, or the cast or
	 * the index fails.
	 */
	static JsonObject json(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	ColumnInfo[] cols = { col("id"), col("name") };
	/**
	 * Ids are out of order and row 4 has a null name, so sorting and null handling show in the
	 * results.
	 */
	Vector<Vector> data = rows(new Object[] { 3, "c" }, new Object[] { 1, "a" }, new Object[] { 2, "b" },
			new Object[] { 4, null }, new Object[] { 5, "e" });

	@Test
	void cachedRowsAndLimit() throws Exception {
		QuerySession session = new QuerySession();
		// The data layer's call: rows given, then read back.
		ResultIterator rs = new ResultSetBuilder(session, null).applyFilter(cols, data).getResultSet();
		// The iterator hands back the same column array it was given.
		assertSame(cols, rs.getColumns());
		assertEquals(5, read(rs).size());
		rs = new ResultSetBuilder(session, null).applyFilter(new ColumnInfo[0], new Vector<Vector>()).getResultSet();
		assertFalse(rs.next());

		// A single row stored by one builder is read back by a new builder on the same session.
		new ResultSetBuilder(session, null).applySingleFilter(cols, new Vector(Arrays.asList(7, "g")));
		assertEquals(List.of(List.of(7, "g")), read(new ResultSetBuilder(session, null).materialize().getResultSet()));
		new ResultSetBuilder(session, null).applyFilter(cols, data);
		// The limit takes the first two rows in stored order, and the next materialize still sees
		// all five, so the stored rows are not trimmed.
		ResultIterator limited = new ResultSetBuilder(session, null).applyLimit(2).getResultSet();
		assertEquals(List.of(List.of(3, "c"), List.of(1, "a")), read(limited));
		assertEquals(5, read(new ResultSetBuilder(session, null).materialize().getResultSet()).size());
		assertThrows(DataContextException.class, () -> new ResultSetBuilder(new QuerySession(), null).applyLimit(1));
	}

	@Test
	void paging() throws Exception {
		QuerySession session = new QuerySession();
		ResultSetBuilder b = new ResultSetBuilder(session, null).applyFilter(cols, data);
		// Page 1 of size 2 is the third and fourth rows, (2, b) and (4, null); page 2 holds only
		// the fifth.
		ResultIterator page = b.applyPaging(new PagingSpec(1), 2).getResultSet();
		assertEquals(List.of(List.of(2, "b"), Arrays.asList(4, null)), read(page));
		page = new ResultSetBuilder(session, null).applyFilter(cols, data).applyPaging(new PagingSpec(2), 2).getResultSet();
		assertEquals(List.of(List.of(5, "e")), read(page));
		// A page is not itself scrollable, and there is no result set before one is built.
		assertThrows(DataContextException.class, () -> b.applyPaging(new PagingSpec(0), 2));
		assertThrows(DataContextException.class, () -> new ResultSetBuilder(session, null).applyPaging(new PagingSpec(0), 2));
	}

	@Test
	void sorting() throws Exception {
		QuerySession session = new QuerySession();
		StructureMap smap = new StructureMap("t", new RowStructure(cols, false));
		ResultIterator rs = new ResultSetBuilder(session, null).applyFilter(cols, data)
				.applySort(new SortKey("NAME"), smap, false).getResultSet();
		List<Object> names = new ArrayList<>();
		for (List<Object> r : read(rs))
			names.add(r.get(1));
		assertEquals(Arrays.asList("e", "c", "b", "a", null), names);

		// Sorting by a function of the select list goes through its alias.
		Hashtable<String, String> fns = new Hashtable<>();
		fns.put("MAX(id)", "id");
		rs = new ResultSetBuilder(session, null).applyFilter(cols, data)
				.applyOrdering(new SortKey("MAX(id)"), new FunctionMetadata(fns), smap, true).getResultSet();
		List<Object> ids = new ArrayList<>();
		for (List<Object> r : read(rs))
			ids.add(r.get(0));
		assertEquals(List.of(1, 2, 3, 4, 5), ids);
		assertThrows(DataContextException.class, () -> new ResultSetBuilder(session, null).applyFilter(cols, data)
				.applySort(new SortKey("missing"), smap, true));
	}

	@Test
	void joins() throws Exception {
		QuerySession session = new QuerySession();
		ColumnInfo[] out = { col("orderId"), col("customer") };
		TableMetadata md = new TableMetadata(new StructureMap("q", new RowStructure(out, false)));
		List<JsonObject> records = List.of(
				json("o", json("orderId", 1), "customers", json("customer", "ann")),
				json("o", json("orderId", 2)),
				json("o", json("orderId", 3), "customers", json("customer", "bob")));
		ResultSetBuilder b = new ResultSetBuilder(session, null);
		// The record with no customers entry is dropped, so only orders 1 and 3 appear; the join
		// result is returned, not stored on the builder.
		ResultIterator joined = b.queryJoin(md, new TableInfo("customers", out), records, new TableReference("o"));
		assertEquals(List.of(List.of(1, "ann"), List.of(3, "bob")), read(joined));
		assertNull(b.getResultSet());

		TableInfo people = new TableInfo("people", new ColumnInfo[] { col("name") });
		List<JsonObject> recs = List.of(json("P", json("name", "ann", "age", 4)), json("x", json("name", "zed")));
		// Only records under "P" are kept, and only the table's listed column is read, so age is
		// ignored.
		JoinedResultSet indexed = (JoinedResultSet) b.queryIndexed(people, recs, new TableReference("P"));
		assertEquals(List.of(List.of("ann")), read(indexed));
		assertSame(people, indexed.getTable("P"));
	}
}
