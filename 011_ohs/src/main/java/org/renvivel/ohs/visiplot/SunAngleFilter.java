/*
 * Maps an interval's value to 0.0 when it is above the constraint and to 1.0 otherwise, including
 * when it is equal; with a constraint of -12, a value of -5 gives 0.0 and -18 gives 1.0.
 */
package org.renvivel.ohs.visiplot;

public class SunAngleFilter extends PCFPlotterFilter
{
	private double constraint_;
	
  public SunAngleFilter(double c)
	{
		setConstraint(c);
	}

  public double getContraint()
	{
		return constraint_;
	}

  public void setConstraint(double c)
	{
		constraint_ = c;
	}
	
  public double input(PCFInterval interval) throws ValueRejectedException
	{
		double ret;
		if(interval.getValue() > constraint_)
			ret = 0.0;
		else
			ret = 1.0;
		return ret;
	}

}
