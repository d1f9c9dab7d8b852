package ElnoBex;

/**
 * Base of the per-row operators: the type of the values computed, the factory that made the
 * operator, its parent operator and the source it reads.
 */
public abstract class OperatorBase implements Operator {
	protected DataTypeInfo type;
	protected OperatorFactory factory;
	protected Operator parent;
	protected QuerySource source;

	protected OperatorBase(DataTypeInfo type, OperatorFactory factory, Operator parent) {
		this.type = type;
		this.factory = factory;
		this.parent = parent;
	}

	/** Copies the type, factory and parent; the source is set on the copy anew. */
	protected OperatorBase(OperatorBase other) throws Exception {
		this(other.type, other.factory, other.parent);
	}

	public void setSource(QuerySource source) throws Exception {
		this.source = source;
	}

	public abstract SqlValue computeRow(RowContext row) throws Exception;

	protected abstract Operator copyOperator() throws Exception;
}
