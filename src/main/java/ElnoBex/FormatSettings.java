package ElnoBex;

/**
 * How parameter values are written into SQL text: the patterns of date, time and timestamp
 * literals.
 */
public class FormatSettings
{
    public String datePattern = "yyyy-MM-dd";
    public String timePattern = "HH:mm:ss";
    public String timestampPattern = "yyyy-MM-dd HH:mm:ss.SSS";
}
