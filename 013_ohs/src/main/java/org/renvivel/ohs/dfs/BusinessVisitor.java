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

	/**
	 * Visits a queue of the phase2 business objects; a visitor that does not handle them gets no
	 * result, as for the other phase2 objects.
	 */
	default Object visit(org.renvivel.ohs.dfs.phase2.Queue q, Object param) {
		return null;
	}

	/**
	 * Visits a constraint set of the phase2 business objects (no result unless handled).
	 */
	default Object visit(org.renvivel.ohs.dfs.phase2.ConstraintSet cs, Object param) {
		return null;
	}

	/**
	 * Visits an observing run of the phase1 business objects (no result unless handled).
	 */
	default Object visit(org.renvivel.ohs.dfs.phase1.ObservingRun orun, Object param) {
		return null;
	}

	/**
	 * Visits a target of the phase2 business objects (no result unless handled).
	 */
	default Object visit(org.renvivel.ohs.dfs.phase2.Target t, Object param) {
		return null;
	}

	/**
	 * Visits a calibration block of the phase2 business objects (no result unless handled).
	 */
	default Object visit(org.renvivel.ohs.dfs.phase2.CalibrationBlock cb, Object param) {
		return null;
	}

	/**
	 * Visits an observation description of the phase2 business objects (no result unless handled).
	 */
	default Object visit(org.renvivel.ohs.dfs.phase2.ObservationDescription od, Object param) {
		return null;
	}

	/**
	 * Visits an observation block of the phase2 business objects (no result unless handled).
	 */
	default Object visit(org.renvivel.ohs.dfs.phase2.ObservationBlock ob, Object param) {
		return null;
	}
}
