package ElnoBex;

import java.util.List;

/**
 * A function call in a select list: its name, arguments and options.
 */
public class FunctionCall {
	private String name;
	private List arguments;
	private Object options;
	private int dataType;

	public FunctionCall(String name, List arguments) {
		this.name = name;
		this.arguments = arguments;
	}

	public FunctionCall(String name, int dataType, List arguments, boolean aggregate, Object extra) {
		this(name, arguments);
		this.dataType = dataType;
	}

	public FunctionCall(String name, Object options, List arguments) {
		this(name, arguments);
		this.options = options;
	}

	public String getName() {
		return name;
	}

	public List getArguments() {
		return arguments;
	}
}
