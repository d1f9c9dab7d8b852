package ElnoBex;

/**
 * Base of the output formats: a subclass appends the text of each record to output, and flush
 * hands what has been buffered to the destination writer.
 */
public abstract class OutputFormatter {
	protected StringBuilder output = new StringBuilder();
	protected String entityName = "";
	protected String schemaName = "";
	protected String elementIndent = "  ";
	protected String propertyIndent = "    ";
	protected ColumnSelection selection = new ColumnSelection();

	public abstract void writeRecord(FeedWriter destination, RssItem record) throws FeedException;

	/**
	 * The namespace of the m:type and m:null attributes (OData data services metadata).
	 */
	public String getMetadataNamespace() {
		return "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
	}

	protected boolean isSelectAll(ColumnSelection selection) {
		if (selection == null || selection.columns.size() == 0)
			return true;
		return selection.columns.size() == 1
				&& "*".equals(((ColumnDefinition) selection.columns.get(0)).name);
	}

	public void flush(FeedWriter destination) throws FeedException {
		if (output.length() == 0)
			return;
		destination.write(output.toString());
		output.setLength(0);
	}
}
