package org.renvivel.ohs.visibility;

import java.util.Vector;

/**
 * This class will convert an input value to an output value
 * by rounding it to the nearest of a list of values.
 *
 * <p>
 * The given values are sorted, negative values are set to 0 and
 * duplicates are removed. Thresholds lie halfway between neighbouring
 * values, and an input value is mapped to the value whose range it
 * falls in.
 * For instance if the values are [1,3] then the mapping will be
 * <ul>
 *   <li>input values less than or equal 2 return 1.</li>
 *   <li>input values greater than 2 return 3.</li>
 * </ul>
 * If no values are given, the input value is returned unchanged.
 * </p>
 * <p>
 * This class can also be configured with a single constraint value. If the 
 * mapped value is larger than this constraint value, then a fixed
 * default out of constraint air mass value is returned.
 * </p>
 *
 */
public class AirMassFilter extends PCFPlotterFilter {
  /** The sorted array of values. */
  double[] values_=null;

  /** The calculated thresholds. */
  double[] thresholds_=null;

  /** The set constraint. */
  double constraint_ = 0.0;
  
  /**
   * This is public and mutable, so changing it affects every AirMassFilter instance.
   */
  public static double defaultOutOfConstraintAirmass = 2.5;
  
  /**
   * Create a air mass filter object with the 
   * given list of values.
   *
   * @param values The list of values.
   */
  public AirMassFilter(double[] values){
    this(values,0.0);
  }

  /**
   * Create a air mass filter object with the 
   * given list of values.
   *
   * @param values The list of values.
   * @param constraint The filter contraint edge.
   */
  public AirMassFilter(double[] values, double constraint){
    setConstraint(constraint);

    //Rewrite the list of values
    //so that they are monotonically increasing.
    Vector<Double> valueVec = new Vector<Double> (values.length);

    // Insertion sort into valueVec. Each value is clamped to 0, placed before the first larger
    // element, and dropped if it equals one already present. For example, [3,-1,1,3] becomes
    // [0,1,3].
    for (int i=0; i < values.length; i++){
      double val = values[i];

      //No negative values allowed.
      if (val < 0.0) val = 0.0;

      // The loop runs up to size() inclusive, so that v == size() appends a value larger than all
      // present, including the first value into an empty list.
      for (int v=0; v <= valueVec.size(); v++){
        if (v == valueVec.size()){
          //Reached end of list.
          valueVec.insertElementAt(new Double(val), v);
          break;
        } else {
          double elem = (valueVec.elementAt(v)).doubleValue();
          if (elem == val){
            //Skip duplicates.
            break;
          } else if (val < elem){
            //Proper location for value.
            valueVec.insertElementAt(new Double(val), v);
            break;
          }
        }
      }
    }
    //Now build end members.

    values_ = new double[valueVec.size()];
    for(int i=0; i<values_.length; i++) {
        values_[i] = valueVec.elementAt(i).doubleValue();        
    }
    //Build thresholds list.
    //Thresholds lay halfway between the given values.
    if(values_.length==0) {
      thresholds_ = new double[0];
    } else {
      // n values give n-1 thresholds. With a single value, thresholds_ is empty and every input
      // maps to that value.
      thresholds_ = new double[values_.length-1];
    }
    
    for (int i=1; i< values_.length; i++){
      // For example, values [1,3,5] give thresholds [2,4].
      double threshold = (values_[i] + values_[i-1])/2.0;
      thresholds_[i-1] = threshold;
    }
  }

  /**
   * Set a constraint value. Mapped values larger than this return a fixed value.
   * a value of 0 means no constraint.
   */
  public void setConstraint(double con){
    constraint_ = con;
  }

  /**
   * Return the constraint value. A value of 0 means no constraint.
   */
  public double getConstraint(){
    return constraint_;
  }

  /**
   * Convert the input value to the output value.
   * The input value is rounded to the nearest of the
   * values and that value returned.
   */
  public double input(PCFInterval interval) 
          throws ValueRejectedException{
    double rc = interval.getValue();
    double val=rc;

    // Takes each value in turn until the input is at or below the threshold before the next one.
    // With [1,3,5], input 2 maps to 1, 2.1 maps to 3 and 9 maps to 5. An empty values_ leaves the
    // input unchanged.
    for (int i=0; i < values_.length ; i++){
      if (i > 0){
        //Find where in the list this input value falls.
        if (val <= thresholds_[i-1]){
          //The current value is the correct one to use.
          break;
        }
      }
      rc = values_[i];
    }

    // If constraint is on, values beyond it give the default out of constraint airmass.
    if (constraint_ != 0.0 && rc > constraint_){
      rc = defaultOutOfConstraintAirmass;
    }
    
    return rc;
  }

}
