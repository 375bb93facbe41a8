/*
 * Declares one visit overload for each of seven business types; each overload receives the visited
 * object plus a caller-supplied parameter and returns an untyped Object result.
 */
package org.renvivel.ohs.dfs;

public interface BusinessVisitor {

    public Object visit(CalibrationBlock cb, Object parameter);
    public Object visit(ConstraintSet cs, Object parameter);
    public Object visit(ObservationBlock ob, Object parameter);
    public Object visit(ObservationDescription od, Object parameter);
    public Object visit(ObservingRun or, Object parameter);
    public Object visit(Queue qu, Object parameter);
    public Object visit(Target ta, Object parameter);

}
