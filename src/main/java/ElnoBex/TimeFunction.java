/*
 * Feed function that builds a time string from five parameters: hour, minute, second, fraction
 * digits and precision. Each is parsed as an integer, and a parse failure is reported for that
 * parameter. Hour, minute, second and precision are then range-checked, but the fraction is not.
 */
package ElnoBex;

public class TimeFunction extends ParameterFunction implements FeedFunction {
	public TimeFunction() {
	}

	@Override
	public String formatTime(String params[]) throws FeedException {
		if (params.length != 5)
			throw ErrorFactory.create(StringUtils.getFunctionName(this),
			"You must set five parameters.", new Object[0]);
		int hour = 0, minute = 0, seconds = 0, fundiv = 0, milli = 0;
		try
		{
			hour = Integer.parseInt(params[0]);
		}
		catch(Exception hourex)
		{
			throw ErrorFactory.create(StringUtils.getFunctionName(this),
					"Hour is not a valid value.", new Object[0]);
		}
		try
		{
			minute = Integer.parseInt(params[1]);
		}
		catch(Exception minex)
		{
			throw ErrorFactory.create(StringUtils.getFunctionName(this),
					"Minutes is not a valid value.", new Object[0]);
		}
		try
		{
			seconds = Integer.parseInt(params[2]);
		}
		catch(Exception secex)
		{
			throw ErrorFactory.create(StringUtils.getFunctionName(this),
					"Seconds is not a valid value.", new Object[0]);
		}
		try
		{
			fundiv = Integer.parseInt(params[3]);
		}
		catch(Exception minex)
		{
			throw ErrorFactory.create(StringUtils.getFunctionName(this),
					"Fraction is not valid.", new Object[0]);
		}
		try
		{
			milli = Integer.parseInt(params[4]);
		}
		catch(Exception milliex)
		{
			throw ErrorFactory.create(StringUtils.getFunctionName(this),
					"Precision parameter is not valid.", new Object[0]);
		}

		// Ranges are inclusive: hour 0 to 23, minute and second 0 to 59, precision 0 to 7.
		if(hour < 0 ||hour > 23)
			throw new FeedException(StringUtils.getFunctionName(this),
				"Value of hour does not fall into the valid range.");
		if(minute < 0 || minute > 59)
			throw new FeedException(StringUtils.getFunctionName(this),
					"Value of minute does not fall into the valid range.");
		if(seconds < 0 || seconds > 59)
			throw new FeedException(StringUtils.getFunctionName(this),
					"Value of seconds does not fall into the valid range.");
		if(milli < 0 || milli > 7)
			throw new FeedException(StringUtils.getFunctionName(this),
					"Value of precision does not fall into the valid range.");
		// The parts are not zero-padded; e.g. 9, 5, 3 gives 9:5:3.
		String time = hour + ":" + minute + ":" + seconds;
		if (milli > 0) {
			String dec = fundiv + "";
			// The fraction is padded with trailing zeros or cut to exactly milli digits; e.g.
			// fraction 5 and precision 3 give 9:5:3.500, and fraction 12345 with precision 2 gives
			// .12. Precision 0 adds no fraction.
			if (milli > dec.length()) {
				for (int i = milli - dec.length(); i>0; --i)
					dec = dec + "0";
			} else if (milli<=0) {
				dec = "";
			} else {
				dec = dec.substring(0, milli);
			}

			if (dec.length()>0)
				time = time + "." + dec;
		}
		return time;
	}
}
