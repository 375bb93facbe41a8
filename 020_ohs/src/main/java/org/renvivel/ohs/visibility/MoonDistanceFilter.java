package org.renvivel.ohs.visibility;

/** Filter for the moon distance.
 */
public class MoonDistanceFilter extends PCFPlotterFilter {
  private double     constraint_;  ///The filter contraint edge.

  /**
   * Create a moon distance filter with the given constraint.
   *
   * @param constraint The filter contraint edge.
   */
  public MoonDistanceFilter(double constraint) {
    setConstraint(constraint);
  }

  public double getContraint() {
    return constraint_;
  }

  /**
   * Set the constraint for the moon distance filter.
   *
   * @param constraint The filter contraint edge.
   */
  public void setConstraint(double constraint) {
    constraint_ = constraint;
  }

  /**
   * Check if the moon distance is greater or equal the constraint.
   *
   * @param interval The interval holding the moon distance.
   * @return 1.0 if the distance is at least the constraint, else 0.0.
   */
  public double input(PCFInterval interval) throws ValueRejectedException{
    double rc;
    // Unlike FLIFilter, larger values pass here. A distance equal to the constraint passes; for
    // example, constraint 30 passes 30.0 and rejects 29.9.
    if(interval.getValue() >= constraint_)
      rc = 1.0;
    else
      rc = 0.0;
    return rc;
  }

}
