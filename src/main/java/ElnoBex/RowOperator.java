package ElnoBex;

/**
 * An operator a computed column runs before its rows.
 */
public interface RowOperator extends Operator {
}
