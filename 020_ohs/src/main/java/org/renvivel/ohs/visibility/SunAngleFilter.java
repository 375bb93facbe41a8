package org.renvivel.ohs.visibility;

/**
 * A SunAngle Constraint which implements a PCFPlotterFilter for the PCFPlotter class.
 */
public class SunAngleFilter extends PCFPlotterFilter {

    /**
     * Upper bound compared against each interval's value in input().
     */
    private double constraint_;

    /**
     * Construct a SunAngle filter for the constraint value defined in the PCFInterval
     *
     * @param constraint The constraint value below which the filter is active.
     */
    public SunAngleFilter(double constraint) {
        setConstraint(constraint);
    }

    public double getContraint() {
        return constraint_;
    }

    public void setConstraint(double constraint) {
        constraint_ = constraint;
    }

    /**
     * The input() method returns 0 to reject the value, 1 to pass it, or any
     * other value between to ponderate its contribution to the overall PCF.
     *
     * @param interval data object containing the datum for which the external
     *                 constraint has to be determined.
     * @throws PCFPlotterFilter.ValueRejectedException if the value supplied lies outside the defined range.
     */
    @Override
    public double input(PCFInterval interval) throws ValueRejectedException {
        double rc;
        
        // Values strictly above the constraint are rejected with 0; a value equal to the
        // constraint still passes with 1.
        if (interval.getValue() > constraint_) {
            rc = 0.0;
        } else {
            rc = 1.0;
        }
        return rc;
    }
}
