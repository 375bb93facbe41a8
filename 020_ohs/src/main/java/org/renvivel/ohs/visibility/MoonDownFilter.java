package org.renvivel.ohs.visibility;

/** Filter for the moon is below the horizon.
 */
public class MoonDownFilter extends PCFPlotterFilter {

  /**
   * Create a Moon Below filter.
   */
  public MoonDownFilter() {

  }

  /**
   * Convert the input value into the correct boolean
   * value of 1.0 or 0.0.
   * @param interval If the input interval value is 0.0 (moon below the
   *          horizon) then return true or 1.0!
   */
  public double input(PCFInterval interval)
  throws ValueRejectedException{
    double rc;
    // Exact equality suits inputs that are exactly 0.0 or 1.0, as MoonDistance.getMoonVisible
    // returns. Any other value gives 0.0.
    if(interval.getValue() == 0.0) rc = 1.0;
    else rc = 0.0;
    return rc;
  }

}
