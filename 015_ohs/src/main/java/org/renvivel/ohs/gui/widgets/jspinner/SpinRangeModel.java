package org.renvivel.ohs.gui.widgets.jspinner;

import javax.swing.event.ChangeListener;

/**
 * Double-valued range model for a spinner. The extent is the step size, and wrap decides whether
 * stepping past the maximum or minimum jumps to the other end.
 */
public interface SpinRangeModel {

	/**
	 * Determines the Increment of the Model
	 */
	 public double getExtent();
	 public void setExtent(double extent);


	/**
	 * Determines the highest Value
	 */
	 public double getMaximum();
	 public void setMaximum(double maximum);

	/**
	 * Determines the lowest Value
	 */
	 public double getMinimum();
	 public void setMinimum(double minimum);

	/**
	 * Determines the actual Value of the Model
	 */
	 public double getValue();
	 public void setValue(double value);

	/**
	 * Says if the Value is currently being adjusted
	 */
	 public boolean getValueIsAdjusting();
	 public void setValueIsAdjusting(boolean adjusting);

	/**
	 * Determines if the Value Automatically wraps at Max or Min
	 */
	 public boolean getWrap();
	 public void setWrap(boolean wrap);


	 public void addChangeListener(ChangeListener listener);
	 public void removeChangeListener(ChangeListener listener);	


}
