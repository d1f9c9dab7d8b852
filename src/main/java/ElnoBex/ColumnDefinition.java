package ElnoBex;

/**
 * A column definition of CREATE TABLE or ALTER TABLE: name, type (base name and arguments),
 * nullability and key flag; {@code extra} keeps the rest of the definition as written.
 */
public class ColumnDefinition
{
	public String name;
	public String type;
	public int precision;
	public int scale;
	public boolean nullable = true;
	public boolean key;
	public String extra;

	public ColumnDefinition()
	{
	}
}
