package ElnoBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a statement's positional parameters, first "?" first.
 */
public class Parameters
{
	private final List<ParamValue> values = new ArrayList<>();

	public void add(ParamValue value)
	{
		values.add(value);
	}

	public ParamValue get(int index)
	{
		return values.get(index);
	}

	public int size()
	{
		return values.size();
	}

	public boolean isEmpty()
	{
		return values.isEmpty();
	}
}
