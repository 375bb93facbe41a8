/*
 * Checks rectangle-valued parameter input: a value must be four whitespace-separated integers read
 * as xlow ylow xhigh yhigh, and the parameter's range from getRange must be four integers read as
 * xmin ymin xmax ymax that bound them. verifyValue rejects the value whenever that range is
 * missing or malformed, and getToolTipText quotes the same range string.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class IntRectParameter extends Parameter {

    static final long serialVersionUID = -4995135451799652547L;

    /** Get a logger */
    private static Logger stdlog_ = Logger.getLogger(IntRectParameter.class);

    public IntRectParameter(ParamMetaData pMeta) {

       super(pMeta);
    }

    @Override
    public String getToolTipText()
    {
        String range = getRange();
        if (range != null)
            return "Enter 4 integer values within range "+getRange();
        return "Enter 4 integer values";
    }

    @Override
    public char getDBTypeCode()
    {
        return 'R';
    }

    @Override
    public boolean verifyValue(String value)
    {
        if (value == null || value.length() ==0)
            return false;
        StringTokenizer valueToken = new StringTokenizer(value);
        Integer numTokens = new Integer(valueToken.countTokens());
        if (numTokens.intValue() != 4)
            return false;
        String range = getRange();
        // Unlike the plain integer parameter, a missing or empty range makes every value invalid,
        // since there are no bounds to test against.
        if (range == null || range.length() <= 0)
            return false;
        StringTokenizer rangeToken = new StringTokenizer(range);
        numTokens = new Integer(rangeToken.countTokens());
        if (numTokens.intValue() != 4)
        {
            stdlog_.debug("Too few paramaters in tsf file for paramater" +
                          this.getParameterName());
            return false;
        }

        Integer xmin,ymin,xmax,ymax;
        Integer xlow, ylow, xhigh, yhigh;
        // Any non-integer token in either the range or the value ends the check with false after a
        // debug log.
        try {
            xmin = new Integer(rangeToken.nextToken());
            ymin = new Integer(rangeToken.nextToken());
            xmax = new Integer(rangeToken.nextToken());
            ymax = new Integer(rangeToken.nextToken());
            xlow = new Integer(valueToken.nextToken());
            ylow = new Integer(valueToken.nextToken());
            xhigh = new Integer(valueToken.nextToken());
            yhigh = new Integer(valueToken.nextToken());
        }
        catch (NumberFormatException e) {
            stdlog_.debug("Invald integer "+e.getMessage());
            return false;
        }
        // The corners must be ordered and inside the bounds; e.g. range "0 0 100 50" accepts "10 5
        // 90 40" but rejects "10 5 90 60" because yhigh 60 exceeds ymax 50.
        if (xlow.intValue() <= xhigh.intValue() &&
            ylow.intValue() <= yhigh.intValue() &&
            xlow.intValue() >= xmin.intValue() &&
            ylow.intValue() >= ymin.intValue() &&
            xhigh.intValue() <= xmax.intValue() &&
            yhigh.intValue() <= ymax.intValue() )
            return true;
        return false;
    }
}
