package ElnoBex;

/**
 * A row structure under the name of the table or alias it belongs to.
 */
public class StructureMap {
	private String name;
	private RowStructure structure;

	public StructureMap(String name, RowStructure structure) {
		this.name = name;
		this.structure = structure;
	}

	public String getName() {
		return name;
	}

	public RowStructure getStructure() {
		return structure;
	}
}
