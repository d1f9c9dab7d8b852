/*
 * Computed column named _ROW_NUMBER_ whose value for each row is the row index taken from the row
 * context, typed as INTEGER. The constructor installs a RowNumberOperator as the per-row callback
 * with no begin operator. The aggregate and final steps both return their first argument
 * unchanged, so the index flows through as the result.
 */
package ElnoBex;

import java.sql.Types;
import java.util.List;

class RowNumberFunction extends ComputedColumnFunction {
	public RowNumberFunction(FunctionCall externalFunction, OperatorFactory operatorFactory) {
		super(externalFunction, "_ROW_NUMBER_", operatorFactory);
		RowNumberOperator callback = new RowNumberOperator(this);
		RowOperator begin = null;

		setOperators(begin, callback);
	}

	@Override
	protected ColumnInfo createNode(QuerySource source) throws Exception {
		// Describes the result as an INTEGER column under the function's alias and column name.
		return new BasicColumnInfo(-1, "", "", "", "", getAlias(), getColumnName(),
				Types.INTEGER, 0, 11, 0, 0, false, false, false, true, true,
				false, false, null, null, null);
	}

	@Override
	protected SqlValue computeAggregate(List<SqlValue> args,
			Object result) throws Exception {
		return args.get(0);
	}

	@Override
	protected SqlValue computeFinal(
			List<SqlValue> args) throws Exception {
		return args.get(0);
	}

	/**
	 * Starts at Integer.MAX_VALUE and changes only through setRowNumber on a function with no
	 * parent; calls on nested functions are ignored.
	 */
	private int rowNumber = Integer.MAX_VALUE;

	@Override
	public void setRowNumber(int rowNumber) {
		if (getParent() == null)
			this.rowNumber = rowNumber;
	}

	@Override
	public int getRowNumber() {
		return rowNumber;
	}

	public static class RowNumberOperator extends OperatorBase {
		private QuerySource source;

		public RowNumberOperator(OperatorFactory factory) {
			super(new DataTypeInfo(DataKind.NULL, null), factory, null);
		}

		private RowNumberOperator(RowNumberOperator clone) throws Exception {
			super(clone);
		}

		/**
		 * The source is kept so computeRow can pass its context to the typed value; computeRow
		 * before setSource would dereference null.
		 */
		@Override
		public void setSource(QuerySource source) throws Exception {
			super.setSource(source);
			this.source = source;
		}

		@Override
		public SqlValue computeRow(RowContext tuple) throws Exception {
			return new TypedValue(Integer.valueOf(tuple.getRowIndex()),
					Types.INTEGER, source.getContext());
		}

		@Override
		protected Operator copyOperator()
				throws Exception {
			return new RowNumberOperator(this);
		}
	}
}
