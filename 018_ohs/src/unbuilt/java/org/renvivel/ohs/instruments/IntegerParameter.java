package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Class to model instrument integer parameter. If a range field is present
 * then there are 2 possibilities. First is where range specifies 
 * an explicit range of values using ".." For example 
 * a range of 1 <= x <= 5 would be expressed as 1..5.  The
 * second possibility for sepcifying a range is to list list the
 * possible values explicitly. For example: "1 4 8 10 12".
 * If no range specified then any integer is acceptable.
 */
public class IntegerParameter extends Parameter {

    static final long serialVersionUID = 9091241679416306593L;

    private  static Category stdlog_ = Category.getInstance(IntegerParameter.class);

    /**
     * Minimum value of integer range.
     */
    private Integer minValue_;
    /**
     * Maximum value of integer range.
     */
    private Integer maxValue_;

    /**
     * List of acceptable integer values.
     */
    private Integer[] validValues_;


    public IntegerParameter (ParamMetaData pmd) 
    {
        super(pmd);
	// The range is parsed once here; later changes to the range are not reflected in minValue_,
	// maxValue_ or validValues_.
	initValidValues();
    }

    public Integer getMinValue() { return minValue_; }
    public Integer getMaxValue() { return maxValue_; }
    public Integer[] getValidValues() { return validValues_; }

    
    public char getDBTypeCode()
    {
        return 'I';
    }


    public boolean verifyValue(String value)
    {
        Integer ival = null; 
        getDefaultValue();
	
        if (value == null || value.length() <= 0) {
	    return false;
        }	
        // The literal "NODEFAULT" is never a valid value.
        if(value.equals("NODEFAULT")) {
	    return false;
        }
        try  {
	    ival = new Integer(value);
	}
        catch (NumberFormatException e) {
	    return false;
	}
	String range = getRange();
	// With no range any integer passes. A range where no token parsed leaves every bound null, so
	// valueInRange then rejects all values.
	if (range != null && range.length() > 0) {
	    if (!valueInRange(ival)) {
		return false;
	    }
	}
	return true;

    }


    public String getToolTipText()
    {
        boolean isrange  = false;
	String text = "Enter valid value"; 
	if (maxValue_ != null && minValue_ != null) {
	    isrange = true;
	}
	StringBuffer valuelist = new StringBuffer(20);
	if (validValues_ != null) {
	    for (int i = 0; i < validValues_.length; ++i) {
		valuelist.append(validValues_[i].intValue() + " ");
	    }
	}
	StringBuffer rangelist = null;
	if (isrange) {
	    rangelist = new StringBuffer();
	    rangelist.append(getMinValue());
	    rangelist.append("..");
	    rangelist.append(getMaxValue());
	}
	if (isrange && validValues_ == null) {
	    text = "Integer within range " + rangelist.toString();
	}
	if (!isrange && validValues_ != null) {
	    text = "Integer value from the list " + valuelist.toString();
	}
	if (isrange && validValues_ != null) {
	    text = "Integer value within " + rangelist.toString() + " or in list " + valuelist.toString();
	}
	if (!isrange && validValues_ == null) {
	    text = "Enter integer value";
	}
        return text;
    }

    /**
     * Verify that the input parameter value is within the min..max range
     * or in the list of valid values defined for this parameter.
     */
    boolean valueInRange(Integer ival) {
	// Inclusive; a value passes if it lies in min..max or in the list. With range "1..5 8 10", 3
	// and 8 pass and 7 fails.
	if (maxValue_ != null && minValue_ != null) {	
	    if (ival.intValue() <= maxValue_.intValue() && ival.intValue() >= minValue_.intValue()) {
		return true;
	    }
	}
	if (validValues_ != null) {
	    for (int i = 0; i < validValues_.length; ++i) {
		if (ival.intValue() == validValues_[i].intValue()) {
		    return true;
		}
	    }
	    return false;
	}
	return false;
    }

    //------------------------------------------------
    //--Set up the list of valid values for integers--
    //------------------------------------------------

    public void initValidValues() {

	String range = getRange();
	// A null range leaves minValue_, maxValue_ and validValues_ null; an empty range yields no
	// tokens and the same result.
	if (range == null) return;

	StringTokenizer tok = new StringTokenizer(range);

	StringBuffer minv = new StringBuffer(20);
	StringBuffer maxv = new StringBuffer(20);
	Vector values = new Vector();

	String curToken;
	int rangeIndex;
	while (tok.hasMoreElements()) {
	    curToken = tok.nextToken();

	    // Tokens are split on whitespace, so a range must be written without spaces: "1..5" works,
	    // while "1 .. 5" gives the list values 1 and 5 plus an unparsable "..".
	    rangeIndex = curToken.indexOf("..");
	    if (rangeIndex != -1) {
		// Only one min..max pair is held in minValue_ and maxValue_.
		for (int index = rangeIndex - 1; index >= 0 && curToken.charAt(index) != ' '; index--) {
		    minv.insert(0,curToken.charAt(index));
		}
		for (int index = rangeIndex + 2; index < curToken.length() && curToken.charAt(index) != ' '; index++) {
		    maxv.append(curToken.charAt(index));
		}
		try {
		    // If the maximum fails to parse, minValue_ may be set with maxValue_ still null; the
		    // range check then does nothing because it needs both.
		    minValue_ = new Integer(minv.toString());
		    maxValue_ = new Integer(maxv.toString());
		}
		catch (NumberFormatException e) {
		    stdlog_.debug("Invalid range in paramater " + getParameterName());
		}
	    }
	    else {    // Otherwise, use as a valid value
		try {
		    values.addElement(new Integer(curToken));
		}
		catch (NumberFormatException e) {
		    stdlog_.debug("Invalid range in paramater " + getParameterName());
		}
	    }
	}
	// validValues_ stays null when no list values parsed, which getToolTipText uses to tell "no
	// list" apart.
	if (values.size() > 0) {
	    validValues_ = new Integer[values.size()];
	    values.copyInto(validValues_);
	}
	
    }

    public String toString() {
	String res = super.toString();
	StringBuffer sb = new StringBuffer();
	sb.append(res);
	if (minValue_ != null) {
	    sb.append("Min value " + minValue_.toString() + "\n");
	}
	if (maxValue_ != null) {
	    sb.append("MaxValue  " + maxValue_.toString() + "\n");
	}
	if (validValues_ != null && validValues_.length > 0) {
	    for (int i = 0; i < validValues_.length; ++i) {
		sb.append("Valid values " + validValues_[i].toString());
	    }
	}
	return sb.toString();
    }


}
