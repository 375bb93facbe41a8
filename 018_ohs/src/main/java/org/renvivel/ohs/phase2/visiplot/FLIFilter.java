package org.renvivel.ohs.phase2.visiplot;

/**
 * Implementation of a {@link PCFPlotterFilter PCFPlotterFilter} which returns
 * 1.0 if the value does not exceed the constraint and 0.0 otherwise.
 */
public class FLIFilter extends PCFPlotterFilter
{
  /** constraint used for filtering the result. */
  private double constraint_;


  /**
   * Create {@link FLIFilter FLIFilter} and set constraint to the given value.
   *
   * @param constraint constraint used for the filtering
   */
  public FLIFilter(double constraint)
  {
    setConstraint(constraint);

  }


  /**
   * Get constraint used by the filter.
   *
   * @return constraint used by the filter
   */
  public double getContraint()
  {
    return constraint_;

  }


  /**
   * Set constraint used by the filter.
   *
   * @param constraint constraint used for the filtering
   */
  public void setConstraint(double constraint)
  {
    constraint_ = constraint;

  }


  /**
   * Filter a value.
   *
   * @param interval PCF interval filtering
   *
   * @return filtered value
   */
  public double input(PCFInterval interval)
      throws PCFPlotterFilter.ValueRejectedException
  {
    double result;

    // The limit is inclusive: with constraint 0.5, an input of 0.5 gives 1.0 and 0.51 gives 0.0.
    // NaN fails the test and gives 0.0.
    if (interval.getValue() <= constraint_)
    {
      result = 1.0;
    }
    else
    {
      result = 0.0;
    }

    return result;
  }


}
