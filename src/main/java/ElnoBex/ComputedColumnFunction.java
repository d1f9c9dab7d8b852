package ElnoBex;

import java.util.List;

/**
 * A function that gives a computed column: its call, its column name, the factory that created
 * it (a function it is nested in is its parent) and its operators.
 */
public abstract class ComputedColumnFunction implements OperatorFactory {
	protected FunctionCall call;
	protected String columnName;
	protected OperatorFactory factory;
	protected RowOperator begin;
	protected Operator rowOperator;

	protected ComputedColumnFunction(FunctionCall call, String columnName, OperatorFactory factory) {
		this.call = call;
		this.columnName = columnName;
		this.factory = factory;
	}

	/** Sets the operator run before the rows (may be null) and the per-row operator. */
	protected void setOperators(RowOperator begin, Operator rowOperator) {
		this.begin = begin;
		this.rowOperator = rowOperator;
	}

	/** @return The function this one is nested in, or null. */
	public ComputedColumnFunction getParent() {
		return factory instanceof ComputedColumnFunction ? (ComputedColumnFunction) factory : null;
	}

	/** @return The name the call is known by in the select list. */
	public String getAlias() {
		return call.getName();
	}

	public String getColumnName() {
		return columnName;
	}

	protected abstract ColumnInfo createNode(QuerySource source) throws Exception;

	protected abstract SqlValue computeAggregate(List<SqlValue> args, Object result) throws Exception;

	protected abstract SqlValue computeFinal(List<SqlValue> args) throws Exception;

	public abstract void setRowNumber(int rowNumber);

	public abstract int getRowNumber();
}
