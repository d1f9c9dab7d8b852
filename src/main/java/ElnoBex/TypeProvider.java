/*
 * Turns whatever size, precision and scale the server reported into a TypeDetails. toInt reads
 * each value into an int, with -1 meaning absent. resolve's switch then either ignores those
 * values for fixed-size types or fills the gaps with defaults.
 */
package ElnoBex;

import java.sql.Types;

/**
 * Gives the length, precision and scale of a java.sql.Types type, taking the server's values
 * where given (as numbers or digit strings) and the type's defaults otherwise. Strings and
 * binaries without a length get 255.
 */
public class TypeProvider
{
    public static final int DEFAULT_STRING_LENGTH = 255;

    public TypeDetails resolve(int sqlType, Object size, Object precision, Object scale)
    {
        int len = toInt(size, -1);
        int prec = toInt(precision, -1);
        int sc = toInt(scale, -1);
        switch ( sqlType)
        {
        case Types.BOOLEAN:
        case Types.BIT:
            return new TypeDetails(1, 1, 0);
        case Types.TINYINT:
            return new TypeDetails(4, 3, 0);
        case Types.SMALLINT:
            return new TypeDetails(6, 5, 0);
        case Types.INTEGER:
            return new TypeDetails(11, 10, 0);
        case Types.BIGINT:
            return new TypeDetails(20, 19, 0);
        case Types.FLOAT:
        case Types.REAL:
            return new TypeDetails(14, 7, 0);
        case Types.DOUBLE:
            return new TypeDetails(24, 15, 0);
        case Types.DECIMAL:
        case Types.NUMERIC:
        {
            // Zero or missing precision becomes 10, and length is precision plus two: precision 18
            // with scale 4 gives (20, 18, 4), and nothing given gives (12, 10, 0).
            int p = prec > 0 ? prec : 10;
            int s = sc >= 0 ? sc : 0;
            return new TypeDetails(p + 2, p, s);
        }
        case Types.DATE:
            return new TypeDetails(10, 10, 0);
        case Types.TIMESTAMP:
        {
            // A missing scale means 6 fractional digits, giving length and precision 26; scale 0
            // gives 19.
            int s = sc >= 0 ? sc : 6;
            return new TypeDetails(s > 0 ? 20 + s : 19, s > 0 ? 20 + s : 19, s);
        }
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        {
            int l = len > 0 ? len : DEFAULT_STRING_LENGTH;
            return new TypeDetails(l, l, 0);
        }
        default:
        {
            int l = len > 0 ? len : DEFAULT_STRING_LENGTH;
            // Unknown types keep the server's precision and scale when given; otherwise precision
            // follows the length and scale is 0.
            return new TypeDetails(l, prec > 0 ? prec : l, sc >= 0 ? sc : 0);
        }
        }
    }

    private static int toInt(Object value, int def)
    {
        if ( value == null)
            return def;
        if ( value instanceof Number)
            return ((Number)value).intValue();
        // Numbers go through intValue, so 12.9 becomes 12; other objects are trimmed text passed
        // to StringUtils.parseInt along with def.
        return StringUtils.parseInt(value.toString().trim(), def);
    }
}
