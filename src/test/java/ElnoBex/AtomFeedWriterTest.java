package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class AtomFeedWriterTest {
	private static ColumnDefinition column(String name) {
		ColumnDefinition c = new ColumnDefinition();
		c.name = name;
		return c;
	}

	@Test
	void writesHeaderRowsAndFlushesEvery151() throws Exception {
		StringWriter out = new StringWriter();
		FeedWriter destination = new FeedWriter(null, out);
		AtomFeedWriter atom = new AtomFeedWriter();
		atom.entityName = "Orders";
		atom.schemaName = "Shop";
		RssItem row = new RssItem();
		row.setValue("id", "1");
		row.setValue("name", "A&B <x>");
		row.setValue("name@type", "Edm.String");

		atom.writeRecord(destination, row);
		atom.selection.columns.add(column("id"));
		atom.selection.columns.add(column("note"));
		atom.writeRecord(destination, row);
		assertEquals("", out.toString());
		atom.flush(destination);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<Orders xmlns=\"http://www.w3.org/2005/Atom\" xmlns:m=\"" + atom.getMetadataNamespace() + "\" >\r\n"
				+ "  <element m:type=\"Shop.OrdersOutput\">\r\n"
				+ "    <id>1</id>\r\n"
				+ "    <name>A&amp;B &lt;x&gt;</name>\r\n"
				+ "  </element>\r\n"
				+ "  <element m:type=\"Shop.OrdersOutput\">\r\n"
				+ "    <id>1</id>\r\n"
				+ "    <note m:null=\"true\"/>\r\n"
				+ "  </element>\r\n", out.toString());

		StringWriter out2 = new StringWriter();
		FeedWriter destination2 = new FeedWriter(null, out2);
		AtomFeedWriter atom2 = new AtomFeedWriter();
		for (int i = 0; i < 150; i++)
			atom2.writeRecord(destination2, row);
		assertEquals("", out2.toString());
		atom2.writeRecord(destination2, row);
		assertEquals(151, out2.toString().split("</element>", -1).length - 1);
	}
}
