package ElnoBex;

/**
 * A JDBC name pattern ('%' any run of characters, '_' one character, '\' escapes the next one),
 * sorted into the kinds the metadata filters handle: 0 every name, 1 one exact name, 2 a prefix,
 * 3 a suffix, 4 a substring, 5 any other pattern. value holds the name or the fixed part.
 */
public class NamePattern
{
    public int kind;
    public String value;
    public String pattern;
    public String target;

    private NamePattern(int kind, String value, String pattern, String target)
    {
        this.kind = kind;
        this.value = value;
        this.pattern = pattern;
        this.target = target;
    }

    /**
     * target names what the pattern is for ("TableName"), for messages. With escapes false a
     * backslash is an ordinary character.
     */
    public static NamePattern parse(String pattern, String target, boolean escapes)
    {
        if ( pattern == null || pattern.length() == 0)
            return new NamePattern(0, null, pattern, target);
        StringBuilder fixed = new StringBuilder();
        boolean leading = false;
        boolean trailing = false;
        boolean inner = false;
        for ( int i = 0; i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if ( escapes && c == '\\' && i + 1 < pattern.length())
            {
                fixed.append(pattern.charAt(++i));
                continue;
            }
            if ( c == '_')
            {
                inner = true;
                continue;
            }
            if ( c == '%')
            {
                if ( fixed.length() == 0 && !inner)
                    leading = true;
                else
                if ( i == pattern.length() - 1)
                    trailing = true;
                else
                    inner = true;
                continue;
            }
            if ( trailing)
                inner = true;
            fixed.append(c);
        }
        if ( inner)
            return new NamePattern(5, fixed.toString(), pattern, target);
        if ( fixed.length() == 0)
            return new NamePattern(0, null, pattern, target);
        int kind = leading ? (trailing ? 4 : 3) : (trailing ? 2 : 1);
        return new NamePattern(kind, fixed.toString(), pattern, target);
    }
}
