/*
 * Turns each interval value into a pass flag for plotting: 1.0 when the value is at or below the
 * constraint, 0.0 when above it, with the constraint set through the constructor or setConstraint.
 */
package org.renvivel.ohs.phase2.visibility;

public class SunAngleFilter extends PCFPlotterFilter {

	private double constraint_;
	
	public SunAngleFilter(double constraint) {
		super();
		setConstraint(constraint);
	}

	public double getContraint() {
		return constraint_;
	}

	public void setConstraint(double constraint) {
		constraint_ = constraint;
	}

	/**
	 * @see org.renvivel.ohs.phase2.visibility.PCFPlotterFilter#input(PCFInterval)
	 */
	public double input(PCFInterval interval) throws ValueRejectedException {
		double rc = 0.0;

		// A value exactly equal to the constraint passes, so a constraint of 10.0 gives 1.0 for
		// 10.0 and 0.0 for 10.01.
		if (interval.getValue() > constraint_)
		{ 
			rc = 0.0;
		} else
		{
			rc = 1.0;
		}
	
		return rc;
	}

}
