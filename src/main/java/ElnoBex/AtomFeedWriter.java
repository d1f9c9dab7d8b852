/*
 * Builds Atom XML text in the inherited output buffer, one element per record. writeRecord writes
 * the XML declaration and root element before the first row, then one row per record, and hands
 * the buffer to flush after every 151 rows. A row holds either all of the record's attributes or
 * only the selected columns, with names and values escaped and missing values marked as null.
 */
package ElnoBex;

import java.util.Vector;

/**
 * Generates XML for Atom/AtomPub
 */
public class AtomFeedWriter extends OutputFormatter {

	protected boolean headerWritten;
	protected int rowCount;

	public AtomFeedWriter() {
		headerWritten = false;
		rowCount = 0;
	}

	@Override
	public void writeRecord(FeedWriter destination, RssItem record)
			throws FeedException {
		if (!headerWritten) {
			writeHeader();
			headerWritten = true;
		}
		writeRow(record);
		rowCount++;
		// The count is checked after incrementing, so the flush happens on the 151st record and
		// the count restarts at 0; the header is not written again.
		if (rowCount > 150) {
			flush(destination);
			rowCount = 0;
		}
	}

	protected void writeHeader() {
		output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		output.append("<" + entityName + " xmlns=\"" + "http://www.w3.org/2005/Atom" + "\" ");
		output.append("xmlns:m=\"" + getMetadataNamespace() + "\" >\r\n");
	}

	protected void writeRow(RssItem record) throws FeedException {
		// The type joins the schema and entity names with an Output suffix; e.g. schema S and
		// entity E give "S.EOutput".
		String typeAttribute = "\"" + schemaName + "." + entityName
				+ "Output\"";
		output.append(elementIndent + "<element m:type=" + typeAttribute + ">\r\n");
		if (isSelectAll(selection)) {
			// wild card in,return all, except the whose name has attribute type.
			Vector names = record.listAttributes("*", false);
			int count = 0;
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.get(i);
				// Names ending in @type are skipped; each other attribute becomes one child
				// element.
				if (!name.endsWith("@type")) {
					String value = record.getValue(name);
					// A null value still produces an element, self-closed with m:null="true", so
					// the property stays in the row.
					if (value != null) {
						output.append(propertyIndent + "<" + escapeXml(name) + ">");
						output.append(escapeXml(value));
						output.append("</" + escapeXml(name) + ">\r\n");
					} else 
						output.append(propertyIndent + "<" + escapeXml(name) + " m:null=\"true\"/>\r\n");
					count++;
				}
			}
		} else {
			// Columns are written in selection order, and a column the record lacks comes out as a
			// null element.
			for (int i = 0; i < selection.columns.size(); i++) {
				String name = ((ColumnDefinition) selection.columns.get(i)).name;
				String value = record.getValue(name);
				if (value != null) {
					output.append(propertyIndent + "<" + escapeXml(name) + ">");
					output.append(escapeXml(value));
					output.append("</" + escapeXml(name) + ">\r\n");
				} else 
					output.append(propertyIndent + "<" + escapeXml(name) + " m:null=\"true\"/>\r\n");
			}
		}

		output.append(elementIndent + "</element>\r\n");
	}

	/**
	 * Each of the five XML special characters becomes an entity reference and every other
	 * character is copied; e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
	 */
	private static String escapeXml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
