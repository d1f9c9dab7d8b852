package ElnoBex;

/**
 * Kinds of operator value types.
 */
public enum DataKind {
	/** No fixed kind: the operator's values carry their own type. */
	NULL
}
