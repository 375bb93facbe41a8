package org.renvivel.ohs.dfs;

/**
 * This interface must be implements when using a visitor
 */
public interface BusinessVisitor {

	/**
	 * Visits a CalibrationBlock
	 */
	public Object visit(CalibrationBlock cb, Object param);

	/**
	 * Visits a constraint Set
	 */
	public Object visit(ConstraintSet cs, Object param);

	/**
	 * Visits an Observation Block
	 */
	public Object visit(ObservationBlock ob, Object param);

	/**
	 * Visits an Observation Description
	 */
	public Object visit(ObservationDescription od, Object param);

	/**
	 * Visit a observation run
	 */
	public Object visit(ObservingRun orun, Object param);

	/**
	 * Visits a Target
	 */
	public Object visit(Target t, Object param);
	
	/**
	 * Visits a Queue
	 */
	public Object visit(Queue q, Object param);
}
