package ElnoBex;

/**
 * Context a request handler runs in.
 */
class ExecutionContext {
}
