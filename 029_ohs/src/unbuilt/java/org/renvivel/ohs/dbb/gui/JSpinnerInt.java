package org.renvivel.ohs.dbb.gui;

import java.awt.Color;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Category;

public class JSpinnerInt extends JSpinner
{
    private static Category stdlog_ 
	= Category.getInstance(JSpinnerInt.class.getName());

    public static final String rcsid = 
	"$Id: JSpinnerInt.java,v 1.10 2003/03/20 16:01:47 rlobo Exp $";
    
    protected Integer default_;

    private SpinnerNumberModel snm_;

    /**
     * JSpinner holding integer values.
     */
    public JSpinnerInt(int selInit_, int step_, int lower_, int upper_, 
		       boolean hasDecimals_)
    {
	this.setNewParams(selInit_, step_, lower_, upper_, hasDecimals_);
    }
    
    /**
     * Make-up a new SpinnerNumaberModel. Used for both constructing and
     * resetting this class.
     */
    public void setNewParams(int selInit_, int step_, int lower_, int upper_, 
		       boolean hasDecimals_)
    {
	// The model takes its arguments as value, minimum, maximum, step, so the order differs from
	// this method's parameters. The hasDecimals_ flag is accepted but not used.
	snm_ = new SpinnerNumberModel(selInit_, lower_, upper_, step_);
	this.setModel(snm_);
        
	// Remembered so that clear() can restore the initial value after later edits.
	default_ = new Integer(selInit_);
    }
    
    /**
     * return integer value
     */
    public Object getValue()
    {
	// Guards the call JSpinner's constructor makes before setNewParams has set snm_.
	if (snm_ == null)
	    return null;
	
	return snm_.getValue();
    }

    public void setValue(int i)
    {
	snm_.setValue(new Integer(i));
    }

    public void setValue(String v_)
    {
	// A string that is not a whole number throws NumberFormatException here.
	snm_.setValue(new Integer(v_));
    }
    
    /**
     * Resets the content of this JSpinner.
     */
    public void clear()
    {
        snm_.setValue(default_);
    }
    
    /**
     * @return true if JSpinnerInt contains no data.
     */

    public boolean isEmpty()
    {
        // The model holds Integer values, so the comparison with "" is false for any such value.
        return (snm_.getValue() == null || snm_.getValue().equals("")) ;
    }

    /**
     * Method used for highlighting error-frosted widgets ;-)
     */
    public void setBackground(Color color_)
    {
	// setting background on this widget doesnt do much - have to
	// conjure up the JTextField ...
	stdlog_.debug("setting JSpinner bg color to: " + color_);
	((JSpinner.NumberEditor)getEditor()).getTextField().setBackground(color_);
    }

}
