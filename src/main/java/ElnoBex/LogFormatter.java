package ElnoBex;

/**
 * Fills "{}" markers in order from the arguments; "\{}" stays a literal "{}". A Throwable given as
 * the last argument and not used by a marker is returned apart. Example: format("a={} b={}", 1,
 * 2) gives "a=1 b=2".
 */
public class LogFormatter
{
    public static FormattedMessage format(String format, Object arg1, Object arg2)
    {
        return formatArgs(format, new Object[] { arg1, arg2 });
    }

    public static FormattedMessage formatArgs(String format, Object... args)
    {
        if ( format == null)
            return new FormattedMessage(null, lastThrowable(args, 0));
        if ( args == null)
            args = new Object[0];
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int i = 0;
        while ( i < format.length())
        {
            int j = format.indexOf("{}", i);
            if ( j < 0)
                break;
            if ( j > 0 && format.charAt(j - 1) == '\\')
            {
                sb.append(format, i, j - 1).append("{}");
                i = j + 2;
                continue;
            }
            sb.append(format, i, j);
            if ( used < args.length)
                sb.append(String.valueOf(args[used++]));
            else
                sb.append("{}");
            i = j + 2;
        }
        sb.append(format.substring(i));
        return new FormattedMessage(sb.toString(), lastThrowable(args, used));
    }

    private static Throwable lastThrowable(Object[] args, int used)
    {
        if ( args == null || args.length == 0 || used >= args.length)
            return null;
        Object last = args[args.length - 1];
        return last instanceof Throwable ? (Throwable)last : null;
    }
}
