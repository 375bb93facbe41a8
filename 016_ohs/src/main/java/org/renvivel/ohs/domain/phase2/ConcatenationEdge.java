/*
 * SchedEdge subtype whose only additions are tagging the edge with the CONCATENATION parent type
 * and a toString that names both node ids and the index.
 */
package org.renvivel.ohs.domain.phase2;

/*
 * Edge whose parent container is a concatenation.
 */
public class ConcatenationEdge extends SchedEdge {

	private static final long serialVersionUID = 1L;

	public ConcatenationEdge() {
		super();
	}

	/**
	 * Marks the edge as hanging under a concatenation; the no-arg constructor leaves the parent type to
	 * be set later.
	 */
	public ConcatenationEdge(SchedNode schedNode, SchedNode parentNode, int index) {
		super(schedNode, parentNode, index);
		setParentType(SchedEdge.ContainerType.CONCATENATION);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {

		ConcatenationEdge obj = null;

		// Adds no fields, so the copy is whatever SchedEdge.clone produces; the cast holds as long
		// as that clone keeps the runtime class.
		obj = (ConcatenationEdge) super.clone();
		return obj;
	}

	/**
	 * Dereferences both nodes, so it throws if either is null.
	 */
	@Override
	public String toString() {
		return "ConcatenationEdge parentNode: " + parentNode.getNodeId() + "; "
				+ "schedNode: " + schedNode.getNodeId() + ";" + "index: "
				+ index;
	}
}
