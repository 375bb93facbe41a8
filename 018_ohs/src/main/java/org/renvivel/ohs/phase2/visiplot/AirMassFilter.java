package org.renvivel.ohs.phase2.visiplot;

import java.util.Vector;

/**
 * Implementation of a {@link PCFPlotterFilter PCFPlotterFilter} which detects
 * if the value passes through equal or greater than the lower boundary of the
 * given ranges.
 */
public class AirMassFilter extends PCFPlotterFilter
{
  /** an array with correct AirMass values without taking in account the
      constraint. Ordered from the lowest to the highest AirMass value.
      Empty array is equivalent to null, no default filtering.
      e.g. 1.0, 1.2, 1.5, 2.0, no special constraint (bigger than 2.0)
  */
  double[]values_ = null;

  /** tresholds used to convert actual AirMasValues to correct AirMass values
      according to the above values
      Length depends on values_.length: length = values_.length - 1
  */
  double[]thresholds_ = null;


  /** constraint used for filtering the result. Result > constraint_ should
      be replaced by a value bigger than 2.0 (i.e. 2.5)
      If constraint_ is 0.0 this should be ignored
  */
  double constraint_ = 0.0;


  /**
   * This is the filtered (modified) value which is used if the constraint is not
   * satisfied (exceeded).
   */
  public static double defaultOutOfConstraintAirmass = 2.5;


  /**
   * Create {@link AirMassFilter AirMassFilter}.
   * No constraint filtering is done.
   *
   * @param airmasses an array with correct AirMass values (e.g.
         1.0, 1.2, 1.5, 2.0, no special constraint (bigger than 2.0)).
         This are the only values that this filter returns.
   */
  public AirMassFilter (double[]airmasses)
  {
    this(airmasses, 0.0);

  }


  /**
   * Create {@link AirMassFilter AirMassFilter}. If the given constraint is
   * different from zero the filter will return
   * {@link #defaultOutOfConstraintAirmass} for values greater than the
   * constraint.
   *
   * @param airmasses an array with correct AirMass values (e.g.
         1.0, 1.2, 1.5, 2.0, no special constraint (bigger than 2.0)).
         This are the only values that this filter returns.
   * @param constraint constraint use for filtering.
   */
  public AirMassFilter (double[]airmasses, double constraint)
  {
    setConstraint(constraint);

    // Insertion sort that drops duplicates and raises negatives to 0, e.g. {2.0, -1, 1.2, 1.2}
    // gives {0.0, 1.2, 2.0}.
    Vector valuesVector = new Vector(airmasses.length);
    double value;
    for (int i=0; i<airmasses.length; i++)
    {
      value = airmasses[i];
      if (value < 0.0)
      {
        value = 0.0;
      }
      int j;
      for (j=0; j<=valuesVector.size(); j++)
      {
        if (j == valuesVector.size())
        {
          // Reached only when value exceeds every stored value, so it goes at the end.
          valuesVector.insertElementAt(new Double(value), j);
          break;
        }
        else if (((Double)valuesVector.elementAt(j)).doubleValue() == value)
        {
          break;
        }
        else if (value < ((Double)valuesVector.elementAt(j)).doubleValue())
        {
          valuesVector.insertElementAt(new Double(value), j);
          break;
        }
      }
    }
    // copy the correct values from the vector to the field
    values_ = new double[valuesVector.size()];
    for (int i=0; i<values_.length; i++)
    {
      values_[i] = ((Double)valuesVector.elementAt(i)).doubleValue();
    }
    // fill the thresholds
    if (values_.length == 0)
    {
      thresholds_ = new double[0];
    }
    else
    {
      // thresholds_ holds the midpoints between neighbouring values. For example, 1.0, 1.2, 1.5
      // and 2.0 give 1.1, 1.35 and 1.75.
      thresholds_ = new double[values_.length-1];
    }
    for (int i=1; i<values_.length; i++)
    {
      double threshold = (values_[i]+values_[i-1])/2.0;
      thresholds_[i-1] = threshold;
    }

  }


  /**
   * Set and activate the constraint used by the filter.
   *
   * @param constraint constraint used by the filter.
   */
  public void setConstraint(double constraint)
  {
    constraint_ = constraint;

  }


  /**
   * Get constraint used by the filter.
   *
   * @return constraint used by the filter
   */
  public double getConstraint()
  {
    return constraint_;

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
    double value = interval.getValue();
    double result = value;;

    // Snaps the value to the nearest allowed value, with ties going to the lower one. With
    // thresholds 1.1/1.35/1.75, 1.35 gives 1.2, 1.4 gives 1.5, 0.3 gives 1.0 and 3.0 gives 2.0.
    // With no values, the input is returned unchanged.
    for (int i=0; i<values_.length; i++)
    {
      // the first value has no lower threshold because it is the lowest
      // value that can be returned
      if (i > 0 && value <= thresholds_[i-1])
      {
        break;
      }
      result = values_[i];
    }
    // A constraint of 0.0 disables this step. The snapped result is tested, not the raw value:
    // with constraint 1.4, an input of 1.45 snaps to 1.5 and becomes 2.5.
    if (constraint_ != 0.0)
    {
      if (result > constraint_)
      {
        result = defaultOutOfConstraintAirmass;
      }
    }
    return result;

  }


}
