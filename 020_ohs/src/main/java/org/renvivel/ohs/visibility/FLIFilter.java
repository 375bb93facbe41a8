package org.renvivel.ohs.visibility;

/** 
 * Filter for the Fractional Lunar Illumination. 
 * If the sky background is greater than a set contraint then the
 *  value is false (0.0) else true (1.0).
 *
 */
public class FLIFilter extends PCFPlotterFilter {
  ///The filter contraint edge.
  private double     constraint_;  

  /**
   * Create a Filter for the sky background.
   */
  public FLIFilter(double constraint) {
    setConstraint(constraint);
  }

  public double getContraint() {
    return constraint_;
  }

  /**
   * Set the constraint for the sky background.
   */
  public void setConstraint(double constraint) {
    constraint_ = constraint;
  }

  /**
   * Check if the input value, the fractional lunar illumination, is less or equal
   * the constraint. If yes, return 1.0 else 0.0.
   */
  public double input(PCFInterval interval) throws ValueRejectedException{
    double rc;
    // A value equal to the constraint passes. For example, constraint 0.5 passes FLI 0.5 and
    // rejects 0.51.
    if(interval.getValue() <= constraint_)
      rc = 1.0;
    else
      rc = 0.0;
    return rc;
  }
}
