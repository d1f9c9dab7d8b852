package ElnoBex;

/**
 * The source database a table sync reads changes from.
 */
public class SyncConnection {
}
