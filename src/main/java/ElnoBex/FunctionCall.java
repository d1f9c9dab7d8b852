package ElnoBex;

import java.sql.Types;

/**
 * A function call. "COUNT(DISTINCT a)" is COUNT with one argument, the pseudo-function
 * DISTINCT(a). Arithmetic is a call of its operator ("a + b" is +(a, b), "-a" is -(a)), and the
 * value list of an IN a call without a name.
 */
public class FunctionCall extends SelectColumn
{
	private final String name;
	private final ExpressionList arguments;
	private final int dataType;
	private final boolean aggregate;

	public FunctionCall(String name, ExpressionList arguments)
	{
		this(name, Types.OTHER, arguments, FunctionRegistry.isAggregate(name), null);
	}

	public FunctionCall(String name, Options options, ExpressionList arguments)
	{
		this(name, Types.OTHER, arguments, FunctionRegistry.isAggregate(name), options);
	}

	public FunctionCall(String name, int dataType, ExpressionList arguments, boolean aggregate, Options options)
	{
		this.name = name;
		this.dataType = dataType;
		this.arguments = arguments == null ? new ExpressionList() : arguments;
		this.aggregate = aggregate;
		this.options = options;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public ExpressionList getArguments()
	{
		return arguments;
	}

	@Override
	public int getDataType()
	{
		return dataType;
	}

	public boolean isAggregate()
	{
		return aggregate;
	}

	/** True for an arithmetic operator: +, -, *, / or %. */
	public boolean isOperator()
	{
		return name.length() == 1 && "+-*/%".contains(name);
	}
}
