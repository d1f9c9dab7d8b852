/*
 * Feed function that raises the numeric input to the power given as the first parameter, default
 * 2; e.g. input 3 with no parameters gives 9.
 */
package ElnoBex;

public class PowerFunction extends InputFunction implements FeedFunction {
	public PowerFunction() {
	}

	@Override
	public String evaluate(String input, String[] params)
			throws FeedException {

		double power = 2.0;
		if (params != null && params.length > 0)
			power = StringUtils.parseDouble(params[0], 2.0);

		return StringUtils.formatDouble(Math.pow(StringUtils.parseDouble(input, 0.0), power));
	}
}
