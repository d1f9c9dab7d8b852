package ElnoBex;

/**
 * Makes the options for a JsonParser of REST responses.
 */
public class ParserFactory {

	/**
	 * Nested keys are joined with "_": {"state":{"result_state":"SUCCESS"}} reads as
	 * state_result_state.
	 */
	public ParserConfig create() {
		return new ParserConfig("_");
	}
}
