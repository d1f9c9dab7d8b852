/*
 * Plan node that passes its source to the base constructor and adds nothing.
 */
package ElnoBex;

class ForwardingNode extends PlanNode {
	public ForwardingNode(PlanSource source) {
		super(source);
	}
}
