/*
 * Maps Spark SQL type names to java.sql.Types codes through a table filled once when the class
 * loads; toSqlType reduces a type text to its lowercase base name before the lookup.
 */
package ElnoBex;

import java.sql.Types;
import java.util.Hashtable;

/**
 * Spark SQL type names and their java.sql.Types codes. Unknown names give Types.OTHER.
 */
public class HiveTypes
{
    /**
     * Keys are lowercase bare names, with several aliases sharing one code; nothing writes to it
     * after the static block.
     */
    private static final Hashtable<String, Integer> TYPES = new Hashtable<>();

    static
    {
        TYPES.put("boolean", Types.BOOLEAN);
        TYPES.put("tinyint", Types.TINYINT);
        TYPES.put("byte", Types.TINYINT);
        TYPES.put("smallint", Types.SMALLINT);
        TYPES.put("short", Types.SMALLINT);
        TYPES.put("int", Types.INTEGER);
        TYPES.put("integer", Types.INTEGER);
        TYPES.put("bigint", Types.BIGINT);
        TYPES.put("long", Types.BIGINT);
        // "float" and "real" both give FLOAT, which HiveSqlBuilder turns into a Double.
        TYPES.put("float", Types.FLOAT);
        TYPES.put("real", Types.FLOAT);
        TYPES.put("double", Types.DOUBLE);
        TYPES.put("decimal", Types.DECIMAL);
        TYPES.put("dec", Types.DECIMAL);
        TYPES.put("numeric", Types.DECIMAL);
        TYPES.put("string", Types.VARCHAR);
        TYPES.put("varchar", Types.VARCHAR);
        TYPES.put("char", Types.CHAR);
        TYPES.put("date", Types.DATE);
        TYPES.put("timestamp", Types.TIMESTAMP);
        TYPES.put("timestamp_ntz", Types.TIMESTAMP);
        TYPES.put("timestamp_ltz", Types.TIMESTAMP);
        TYPES.put("binary", Types.BINARY);
        TYPES.put("void", Types.NULL);
    }

    /**
     * Case and any "(...)" or "<...>" part are ignored: "DECIMAL(10,2)" gives Types.DECIMAL.
     */
    public static int toSqlType(String typeName)
    {
        if ( typeName == null)
            return Types.OTHER;
        String base = typeName.trim().toLowerCase();
        // Starting at the full length means a name with no stop character is looked up whole.
        int cut = base.length();
        for ( int i = 0; i < base.length(); i++)
        {
            char c = base.charAt(i);
            // "array<int>" cuts to "array", which is not in the table, so it gives OTHER;
            // "decimal(10,2)" cuts to "decimal".
            if ( c == '(' || c == '<' || c == ' ')
            {
                cut = i;
                break;
            }
        }
        Integer type = TYPES.get(base.substring(0, cut));
        return type == null ? Types.OTHER : type.intValue();
    }
}
