package ElnoBex;

/**
 * The parsed settings of one connection that the data layer and the REST uploads read.
 */
public class ConnectionProperties {
	/** Host name of the workspace. */
	public String server;
	/** User name; uploads go under /FileStore/shared_uploads/&lt;user&gt;. */
	public String user;
	/** Password, or the personal access token sent as the bearer token of REST calls. */
	public String password;

	public ConnectionProperties() {
	}
}
