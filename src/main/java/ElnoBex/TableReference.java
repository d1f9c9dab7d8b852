package ElnoBex;

/**
 * A table as a query refers to it, under an alias.
 */
public class TableReference {
	private String alias;

	public TableReference(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}
}
