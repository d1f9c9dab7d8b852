package ElnoBex;

/**
 * Handles requests over one connection handle.
 */
interface RequestHandler {
}
