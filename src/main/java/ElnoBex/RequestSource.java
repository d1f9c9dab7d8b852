package ElnoBex;

/**
 * Where request handlers get their connection handles.
 */
interface RequestSource {
	ConnectionHandle openHandle();
}
