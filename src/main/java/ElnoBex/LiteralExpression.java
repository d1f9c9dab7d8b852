/*
 * Exposes a Literal as an expression value and maps the literal's kind to a java.sql.Types code
 * for the expression's data type.
 */
package ElnoBex;

import java.sql.Types;

/**
 * A literal value in an expression.
 */
public class LiteralExpression extends ValueExpression
{
	private final Literal literal;

	public LiteralExpression(Literal literal)
	{
		this.literal = literal;
	}

	@Override
	public Literal getLiteral()
	{
		return literal;
	}

	@Override
	public int getDataType()
	{
		// NULL, and any kind without its own case, falls to the default and gives Types.NULL.
		switch(literal.getType())
		{
			case STRING: return Types.VARCHAR;
			case NUMBER: return Types.NUMERIC;
			case BOOLEAN: return Types.BOOLEAN;
			case DATE: return Types.DATE;
			case TIME: return Types.TIME;
			case TIMESTAMP: return Types.TIMESTAMP;
			case BINARY: return Types.BINARY;
			default: return Types.NULL;
		}
	}
}
