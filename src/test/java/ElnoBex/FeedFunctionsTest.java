/*
 * Calls three feed functions directly with string arguments, checking their string results and the
 * exact FeedException messages for bad input.
 */
package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FeedFunctionsTest {
	@Test
	void functionsComputeTheirValues() throws Exception {
		InputFunction power = new PowerFunction();
		// With no parameters the exponent is 2, so 3 gives 9; a non-numeric base gives "0" instead
		// of an error.
		assertEquals("9", power.evaluate("3", null));
		assertEquals("1024", power.evaluate("2", new String[] { "10" }));
		assertEquals("1.5", power.evaluate("2.25", new String[] { "0.5" }));
		assertEquals("0", power.evaluate("x", new String[] { "3" }));

		InputFunction right = new RightSubstringFunction();
		assertEquals("abcdef", right.evaluate("abcdefgh", new String[] { "2" }));
		assertEquals("def", right.evaluate("abcdefgh", new String[] { "2", "3" }));
		// An empty parameter array is refused rather than treated as a default.
		FeedException e = assertThrows(FeedException.class, () -> right.evaluate("abc", new String[0]));
		assertEquals("You must set one parameter.", e.getMessage());

		ParameterFunction time = new TimeFunction();
		// Parameters are hour, minute, second, fraction and digit count: fraction "5" at 3 digits
		// becomes ".500", "12345" at 2 becomes ".12", and 0 digits drops the fraction; fields are
		// not zero-padded.
		assertEquals("9:5:3.500", time.formatTime(new String[] { "9", "5", "3", "5", "3" }));
		assertEquals("23:59:59.12", time.formatTime(new String[] { "23", "59", "59", "12345", "2" }));
		assertEquals("9:5:3", time.formatTime(new String[] { "9", "5", "3", "5", "0" }));
		assertEquals("Hour is not a valid value.", assertThrows(FeedException.class,
				() -> time.formatTime(new String[] { "h", "5", "3", "5", "0" })).getMessage());
		assertEquals("Value of hour does not fall into the valid range.", assertThrows(FeedException.class,
				() -> time.formatTime(new String[] { "24", "5", "3", "5", "0" })).getMessage());
		assertEquals("You must set five parameters.", assertThrows(FeedException.class,
				() -> time.formatTime(new String[] { "1" })).getMessage());
	}
}
