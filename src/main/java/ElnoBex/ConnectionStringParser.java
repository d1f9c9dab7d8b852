package ElnoBex;

import java.util.List;

/**
 * Statement helpers of the data layer: positional parameter binding.
 */
public class ConnectionStringParser
{
	/**
	 * The SQL text with each "?" (outside strings, quoted names and comments) replaced, in order,
	 * by its parameter value as a SQL literal. Without parameters the text is returned as is; a
	 * "?" without a value stays.
	 */
	public static String bindParameters(String sql, Parameters parameters)
	{
		if(sql == null || parameters == null || parameters.isEmpty())
			return sql;
		SqlTokenizer parser = new SqlTokenizer(sql);
		StringBuilder s = new StringBuilder();
		int copied = 0;
		int index = 0;
		for(Token t = parser.next(); t != Token.END; t = parser.next())
		{
			if(t.type != TokenType.Parameter || index >= parameters.size())
				continue;
			ParamValue p = parameters.get(index++);
			s.append(sql, copied, t.start).append(new Literal(p.getType(), p.getValue(), null).toSql());
			copied = t.end;
		}
		return s.append(sql.substring(copied)).toString();
	}

	/**
	 * Binds the values to the parsed request's parameters by position; SQL built from the node
	 * afterwards carries them as literals.
	 */
	public static void applyParameters(StatementRequest request, Parameters parameters, Object format)
	{
		List<ParameterExpression> targets = request.getParameters();
		for(int i = 0; i < targets.size() && i < parameters.size(); i++)
		{
			ParamValue p = parameters.get(i);
			targets.get(i).setValue(new Literal(p.getType(), p.getValue(), format));
		}
	}
}
