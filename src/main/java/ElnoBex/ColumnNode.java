package ElnoBex;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a described table: a table node holding column nodes, or a column node holding its
 * ColumnInfo and the server's type name.
 */
public class ColumnNode
{
    private final ColumnInfo column;
    private final String typeName;
    private final List<ColumnNode> children = new ArrayList<>();

    public ColumnNode(String name, ColumnInfo column, String typeName)
    {
        this.column = column;
        this.typeName = typeName;
    }

    public static ColumnNode forTable(String name)
    {
        return new ColumnNode(name, null, null);
    }

    public static ColumnNode forColumn(String name, ColumnInfo column)
    {
        return new ColumnNode(name, column, null);
    }

    public void add(ColumnNode node)
    {
        children.add(node);
    }

    public int size()
    {
        return children.size();
    }

    public ColumnNode get(int i)
    {
        return children.get(i);
    }

    public ColumnInfo getColumn()
    {
        return column;
    }

    /**
     * True when the column's type maps to a JDBC type other than OTHER.
     */
    public boolean isKnownType()
    {
        return column != null && column.getDataType() != java.sql.Types.OTHER;
    }

    public String getTypeName()
    {
        return typeName;
    }
}
