/*
 * Answers each of its visit overloads by passing the object to commonVisitor, which returns the
 * argument unchanged. A subclass can override a single overload, or override commonVisitor to act
 * on all these business objects at once.
 */
package org.renvivel.ohs.dfs;

/**
 *   This class provides a default implenentation of the BusinessVisitor
 * interface. 
 */

public class VisitorAdaptor
    implements BusinessVisitor
{

    public Object visit(CalibrationBlock bo, Object arg)
    {
        return commonVisitor(bo, arg);
    }

    public Object visit(ObservationBlock bo, Object arg)
    {
        return commonVisitor(bo, arg);
    }

    public Object visit(ObservationDescription bo, Object arg)
    {
        return commonVisitor(bo, arg);
    }

    public Object visit(ObservingRun bo, Object arg)
    {
        return commonVisitor(bo, arg);
    }

    public Object visit(Target bo, Object arg)
    {
        return commonVisitor(bo, arg);
    }

    public Object visit(ConstraintSet cs, Object arg)
    {
        return commonVisitor(cs, arg);
    }

    public Object visit(Queue q, Object arg)
    {
        return commonVisitor(q, arg);
    }

    /**
     * Every visit overload above ends here, so overriding this one method changes the result for
     * all seven types.
     */
    protected Object commonVisitor(BusinessObject bo, Object arg)
    {
        // The default returns the data context, unchanged.
        return arg;

    }
}
