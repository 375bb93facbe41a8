package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * Class to model instrument parameter with value representing four 
 * integer values defining a rectangular area. 
 */
public class IntRectParameter extends Parameter {

    static final long serialVersionUID = -4995135451799652547L;

    private static Category stdlog_ = Category.getInstance(IntRectParameter.class);

    public IntRectParameter (ParamMetaData pmd) 
	{
	    super(pmd);
	}
    
    /**
     * Method to provide tooltip text associated with this Parameter.
     */
public String getToolTipText() {

    String text = "";
    String range = getRange();
    if (range != null) {
	text = "Enter 4 integer values within range " + range;
    }
    else {
	text = "Enter 4 integer values";
    }
    return text;
}

    public char getDBTypeCode()
	{
	return 'R';
	}

    /**
     * Accepts exactly four whitespace-separated integers x1 y1 x2 y2. With range "0 0 100 100",
     * "10 20 30 40" passes and "30 20 10 40" fails because x1 > x2.
     */
    public boolean verifyValue(String value) {
	
	if (value == null || value.length() == 0) {
	    return false;
	}

	// Value string must contain four integral values
	StringTokenizer vtok = new StringTokenizer(value);
	int nvalues = new Integer(vtok.countTokens()).intValue();
	if (nvalues != 4) {
	    return false;
	}
	
	// A range is required; without one the value is rejected.
	String range = getRange();
	// Unlike IntegerParameter, a missing or empty range rejects every value.
	if (range == null || range.length() <= 0) {
	    return false;
	}
	
	// We now know value and range look ok.
	// Ranges are in format min_x min_y max_x max_y
	StringTokenizer rtok = new StringTokenizer(range);
	int nrange = new Integer(rtok.countTokens()).intValue();
	if (nrange != 4) {
	    stdlog_.debug("Too few paramaters in tsf file for paramater" + getParameterName());
	    return false;
	}

	// Make sure that all range and value fields hold integer values
	Integer minx, miny, maxx, maxy;	
	Integer x1, y1, x2, y2;
	try {
	    minx = new Integer(rtok.nextToken());
	    miny = new Integer(rtok.nextToken());
	    maxx = new Integer(rtok.nextToken());
	    maxy = new Integer(rtok.nextToken());
	    x1   = new Integer(vtok.nextToken());
	    y1   = new Integer(vtok.nextToken());
	    x2   = new Integer(vtok.nextToken());
	    y2   = new Integer(vtok.nextToken());
	}
	catch (NumberFormatException e) {
	    stdlog_.debug("Invald integer " + e.getMessage());
	    return false;
	}

	// Now have to put constraints on values. 
	// Top left coords should be less or equal bottom right in x and y,
	// values should be defined in region minx..maxx miny..maxy
	if (x1.intValue() <= x2.intValue() &&
	    y1.intValue() <= y2.intValue() &&
	    x1.intValue() >= minx.intValue()   &&
	    y1.intValue() >= miny.intValue()   &&
	    x2.intValue()   <= maxx.intValue() &&
	    y2.intValue()   <= maxy.intValue()
	    ) {
	    return true;
	}
	else {
	    return false;
	}
    }
}
