package ElnoBex;

/**
 * Size facts of a column type: length (the column or display size), precision and scale.
 */
public class TypeDetails
{
    public int length;
    public int precision;
    public int scale;

    public TypeDetails(int length, int precision, int scale)
    {
        this.length = length;
        this.precision = precision;
        this.scale = scale;
    }
}
