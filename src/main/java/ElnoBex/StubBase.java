package ElnoBex;

/**
 * Base of placeholder classes kept for compatibility.
 */
class StubBase {

	StubBase() {
	}
}
