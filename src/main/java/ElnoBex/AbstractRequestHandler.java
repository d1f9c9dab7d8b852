/*
 * Base request handler that keeps the source, context, key and properties it is given and exposes
 * one connection handle.
 */
package ElnoBex;

import java.util.Hashtable;

abstract class AbstractRequestHandler implements RequestHandler
{

	protected ConnectionHandle handle;
	protected RequestSource source;
	protected ExecutionContext context;
	protected Object key;
	protected Hashtable properties;
	
	protected AbstractRequestHandler(RequestSource source,ExecutionContext context,Object key,Hashtable properties)
	{
		this.context = context;
		this.key = key;
		this.properties = properties;
		this.source = source;
		// Runs after the fields are set and needs a non-null source; if openHandle throws,
		// construction fails.
		this.handle = this.source.openHandle();
	}

	public ConnectionHandle getHandle()
	{
		return handle;
	}
}
