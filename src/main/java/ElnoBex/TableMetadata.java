package ElnoBex;

/**
 * Metadata of a query's output: its structure map.
 */
public class TableMetadata {
	private StructureMap structureMap;

	public TableMetadata(StructureMap structureMap) {
		this.structureMap = structureMap;
	}

	public StructureMap getStructureMap() {
		return structureMap;
	}
}
