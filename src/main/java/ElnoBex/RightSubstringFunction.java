/*
 * Feed function that cuts text counted from the right end: the first parameter drops that many
 * trailing characters, and the optional second keeps at most that many characters before them.
 */
package ElnoBex;

public class RightSubstringFunction extends InputFunction implements FeedFunction {
    @Override
    public String evaluate(String input, String[] params) throws FeedException {
        if (params.length < 1)
            throw new FeedException(StringUtils.getFunctionName(this),"You must set one parameter.");

        // Start position is required
        int startPos = StringUtils.parseInt(params[0], 0);

        // Output field size is optional
        int outputSize = -1;
        if (params.length > 1)
            outputSize = StringUtils.parseInt(params[1], -1);

        if (startPos >= 0) {
            if (input.length() > startPos) {
                // Without a size, all but the last startPos characters are kept; e.g. abcdef with
                // 2 gives abcd.
                if (outputSize < 0)
                    input = input.substring(0, input.length() - startPos);
                else {
                    // The window is capped at the string start; e.g. abcdef, start 2, size 3 gives
                    // 5, then substring(1, 4) = bcd. A negative start, or one not below the input
                    // length, returns the input unchanged.
                    int actualOutputSize = Math.min(input.length(),
                            startPos + outputSize);
                    input = input.substring(input.length() - actualOutputSize,
                            input.length() - startPos);
                }
            }
        }

        return input;
    }
}
