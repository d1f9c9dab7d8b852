package ElnoBex;

import java.sql.Types;
import java.util.Hashtable;

/**
 * Turns a row of DESC (name, type text, comment) into a column node. Example: "decimal(10,2)"
 * gives DECIMAL with precision 10 and scale 2, "varchar(20)" VARCHAR of length 20; types such as
 * "array<int>" are not known and give OTHER.
 */
public class HiveTypeParser
{
    public static ColumnNode parseColumn(String name, String typeText, String comment, TableName table, TypeProvider types)
    {
        int sqlType = HiveTypes.toSqlType(typeText);
        String lower = typeText.trim().toLowerCase();
        Object size = null;
        Object precision = null;
        Object scale = null;
        int open = lower.indexOf('(');
        if ( open > 0 && lower.indexOf(')') > open && lower.indexOf('<') < 0)
        {
            String[] args = StringUtils.splitList(lower.substring(open + 1, lower.indexOf(')')), ",");
            if ( sqlType == Types.DECIMAL)
            {
                precision = args.length > 0 ? args[0].trim() : null;
                scale = args.length > 1 ? args[1].trim() : null;
            } else
                size = args.length > 0 ? args[0].trim() : null;
        }
        TypeDetails td = types.resolve(sqlType, size, precision, scale);
        Hashtable props = new Hashtable();
        props.put("displayDataType", typeText);
        ColumnInfo column = new ColumnInfo(0, table.getCatalog(), table.getSchema(), table.getName(), name, sqlType, td.length, td.precision, td.scale, false, false, false, true, false, false, false, comment, null, props);
        return new ColumnNode(name, column, typeText);
    }
}
