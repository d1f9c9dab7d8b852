/*
 * Exercises single engine parts in isolation: the ROW_NUMBER function and its row operator, nested
 * forwarding plan nodes, the SQL built for change tracking from key and non-key columns, and a
 * custom source reader passing records to a listener.
 */
package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class EnginePiecesTest {

	@Test
	void rowNumberFunctionNumbersRows() throws Exception {
		RowNumberFunction fn = new RowNumberFunction(new FunctionCall("ROW_NUMBER", new ExpressionList()), null);
		QuerySource source = new QuerySource("ctx");
		ColumnInfo column = fn.createNode(source);
		assertEquals("ROW_NUMBER", column.getName());

		OperatorBase op = (OperatorBase) fn.rowOperator;
		op.setSource(source);
		List<Object> numbers = new ArrayList<>();
		for (int row = 1; row <= 3; row++)
			numbers.add(op.computeRow(new RowContext(row)).getValue());
		assertEquals(List.of(1, 2, 3), numbers);
		Operator copy = op.copyOperator();
		copy.setSource(source);
		// The copy needs its own setSource, and it reports the context's row 7 rather than going
		// on from 3.
		assertEquals(7, copy.computeRow(new RowContext(7)).getValue());

		SqlValue v = new TypedValue(5, Types.INTEGER, null);
		// The aggregate and final steps hand back the very value they were given.
		assertSame(v, fn.computeAggregate(List.of(v), null));
		assertSame(v, fn.computeFinal(List.of(v)));
	}

	@Test
	void forwardingNodePassesRowsThrough() throws Exception {
		Iterator<Object[]> it = List.of(new Object[] { 1 }, new Object[] { 2 }).iterator();
		// The source returns null once drained, and that null passes through both forwarders as
		// the end of the rows.
		PlanSource source = () -> it.hasNext() ? it.next() : null;
		PlanNode node = new ForwardingNode(new ForwardingNode(source));
		assertEquals(1, node.nextRow()[0]);
		assertEquals(2, node.nextRow()[0]);
		assertNull(node.nextRow());
	}

	static ColumnInfo col(String name, boolean key) {
		// Only the name and the key flag vary between calls of this helper.
		return new ColumnInfo(0, "", "", "t", "t", name, name, Types.VARCHAR, 0, 0, 0, false, false,
				false, true, false, key, false, null, null, null);
	}

	@Test
	void changeTrackingQuery() {
		TableContext ctx = new TableContext();
		ctx.tableName = "dbo.Orders";
		ctx.lastSyncVersion = 42;
		// Key columns Id and Line are read from the change table [B] and form the join condition;
		// the non-key Total comes from the base table [A], and 42 becomes the version argument of
		// CHANGETABLE.
		String sql = new ChangeTrackingQueryBuilder(new SyncConnection()).buildChangesQuery(ctx,
				new ColumnInfo[] { col("Id", true), col("Total", false), col("Line", true) });
		assertEquals("SELECT [B].[SYS_CHANGE_VERSION] AS version, "
				+ "CAST ((CASE [B].[SYS_CHANGE_OPERATION] WHEN 'D' THEN 1 ELSE 0 END) AS BIT) AS deleted, "
				+ "[B].[Id], [A].[Total], [B].[Line] FROM CHANGETABLE(CHANGES dbo.Orders, 42) AS [B]"
				+ " LEFT OUTER JOIN dbo.Orders AS [A] ON [A].[Id] = [B].[Id] AND [A].[Line] = [B].[Line]",
				sql.replaceFirst(" AS \\w+_deleted, ", " AS deleted, "));
	}

	@Test
	void customSourceRecordsReachListener() throws Exception {
		List<String> got = new ArrayList<>();
		SourceReader reader = new CustomSourceReader("src", "CUSTOM://feed", new Vector(),
				(type, record) -> got.add(type + ":" + record));
		reader.open();
		reader.record(1, "a", false);
		reader.record(2, "b", true);
		reader.close();
		assertEquals(Arrays.asList("1:a", "2:b"), got);
		SourceReader silent = new CustomSourceReader("src", "CUSTOM://", new Vector(), null);
		// With a null listener, records are dropped without an exception.
		assertDoesNotThrow(() -> silent.record(1, "dropped", true));
	}
}
