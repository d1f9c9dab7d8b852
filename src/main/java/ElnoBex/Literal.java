package ElnoBex;

import java.sql.Types;

/**
 * A literal value with its kind, written as Spark SQL text by {@link #toSql()}.
 */
public class Literal
{
	private final LiteralType type;
	private final Object value;

	/** A literal read from SQL text, e.g. (STRING, "abc") or (NULL, "NULL"). */
	public Literal(LiteralType type, String text)
	{
		this.type = type;
		this.value = type == LiteralType.NULL ? null : text;
	}

	/**
	 * A literal for a bound parameter value of the given java.sql.Types type. The value's Java
	 * class decides where the type says nothing more (VARCHAR holding an Integer stays a string).
	 */
	public Literal(int sqlType, Object value, Object format)
	{
		this.value = value;
		if(value == null)
			this.type = LiteralType.NULL;
		else if(value instanceof byte[])
			this.type = LiteralType.BINARY;
		else if(value instanceof Boolean || sqlType == Types.BOOLEAN || sqlType == Types.BIT)
			this.type = LiteralType.BOOLEAN;
		else if(value instanceof java.sql.Timestamp || sqlType == Types.TIMESTAMP)
			this.type = LiteralType.TIMESTAMP;
		else if(value instanceof java.sql.Date || sqlType == Types.DATE)
			this.type = LiteralType.DATE;
		else if(value instanceof java.sql.Time || sqlType == Types.TIME)
			this.type = LiteralType.TIME;
		else if((isNumericType(sqlType) && isNumericText(value)) || (value instanceof Number && !isCharType(sqlType)))
			this.type = LiteralType.NUMBER;
		else
			this.type = LiteralType.STRING;
	}

	public LiteralType getType()
	{
		return type;
	}

	/** The value as plain text, or {@code nullText} for NULL. */
	public String toText(String nullText)
	{
		if(value == null)
			return nullText;
		if(value instanceof byte[])
		{
			StringBuilder s = new StringBuilder();
			for(byte b : (byte[]) value)
				s.append(String.format("%02X", b));
			return s.toString();
		}
		if(type == LiteralType.BOOLEAN)
			return String.valueOf(value).equals("1") || Boolean.parseBoolean(String.valueOf(value)) ? "TRUE" : "FALSE";
		return value.toString();
	}

	/** The literal as Spark SQL text: quoted and escaped strings, typed date/time literals. */
	public String toSql()
	{
		switch(type)
		{
			case NULL:
				return "NULL";
			case NUMBER:
			case BOOLEAN:
				return toText("NULL");
			case DATE:
				return "DATE" + quote(toText(""));
			case TIMESTAMP:
				return "TIMESTAMP" + quote(toText(""));
			case BINARY:
				return "X'" + toText("") + "'";
			default:
				return quote(toText(""));
		}
	}

	static String quote(String s)
	{
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	private static boolean isNumericType(int t)
	{
		return t == Types.TINYINT || t == Types.SMALLINT || t == Types.INTEGER || t == Types.BIGINT
				|| t == Types.REAL || t == Types.FLOAT || t == Types.DOUBLE || t == Types.DECIMAL || t == Types.NUMERIC;
	}

	private static boolean isNumericText(Object v)
	{
		return v.toString().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
	}

	private static boolean isCharType(int t)
	{
		return t == Types.CHAR || t == Types.VARCHAR || t == Types.LONGVARCHAR || t == Types.NCHAR
				|| t == Types.NVARCHAR || t == Types.LONGNVARCHAR || t == Types.CLOB;
	}
}
