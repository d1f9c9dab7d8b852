package ElnoBex;

/**
 * A synced table: its name and the change version of its last sync.
 */
public class TableContext {
	public String tableName;
	public long lastSyncVersion;
}
