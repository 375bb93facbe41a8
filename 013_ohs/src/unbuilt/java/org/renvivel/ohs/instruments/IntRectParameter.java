/*
 * Checks a rectangle value written as four whitespace-separated integers against a rectangle bound
 * taken from the parameter's range string. verifyValue reads the range as xmin ymin xmax ymax and
 * the value as xlow ylow xhigh yhigh. A value passes only if the low corner is not above the high
 * corner and both corners lie inside the bound. getToolTipText uses the same range string, and
 * classForName supplies the Class object used to name the logger.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Model something like {1022,1022,2047,2047}
 */
public class IntRectParameter
    extends Parameter {
	// For serialization
	static final long serialVersionUID = -4995135451799652547L;

    /**
     * The Class object is looked up once through classForName and kept in intRectParameterClass.
     * That static field has no initializer, so the value stored here is not overwritten later.
     */
    private static Logger stdlog_ =
        Logger.getLogger((IntRectParameter.intRectParameterClass == null) ? (IntRectParameter.intRectParameterClass = classForName("org.renvivel.ohs.instruments.IntRectParameter")) : IntRectParameter.intRectParameterClass);

    /**
     * The constructor
     *
     * @param pMeta  Parameter meta data object
     */
    public IntRectParameter(ParamMetaData pMeta) {
        super(pMeta);
    }

    /**
     * Return the Tool tip associated with this parameter
     *
     * @return   The 4 numbers or a message if an error occured.
     */
    public String getToolTipText() {
        // A null range gives the plain message; any other range, even an empty one, is shown as it
        // stands.
        String range = getRange();
        if (range != null) {
            return "Enter 4 integer values within range " + getRange();
        }
        else {
            return "Enter 4 integer values";
        }
    }

    /**
     * Returns the SDB type code for this parameter type
     *
     * @return  DB type code
     */
    public char getDBTypeCode() {
        return 'R';
    }

    /**
     * Verify Value
     *
     * @param  value  The new value of parameter
     * @return        True if verified ok
     */
    public boolean verifyValue(String value) {

        // A null or empty value is rejected, as is any count other than four tokens, such as "1 2
        // 3".
        if (value != null && value.length() != 0) {
            StringTokenizer valueToken = new StringTokenizer(value);
            Integer numTokens = new Integer(valueToken.countTokens());
            if (numTokens.intValue() != 4) {
                return false;
            }

            // With no range, or a range that does not split into exactly four tokens, every value
            // fails, so a range must be given for this type.
            String range = getRange();
            if ((range != null) && (range.length() > 0)) {
                StringTokenizer rangeToken = new StringTokenizer(range);
                numTokens = new Integer(rangeToken.countTokens());
                if (numTokens.intValue() != 4) {
                    stdlog_.debug("Too few paramaters in tsf file for paramater" +
                        getParameterName());
                    return false;
                }
                else { //Check the ranges

                    Integer xmin;
                    Integer ymin;
                    Integer xmax;
                    Integer ymax;
                    Integer xlow;
                    Integer ylow;
                    Integer xhigh;
                    Integer yhigh;

                    // valueToken has only been counted so far, so these nextToken calls read the
                    // value from its start. A token that is not an integer in either string makes
                    // the check fail.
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
                        stdlog_.debug("Invald integer " + e.getMessage());
                        return false;
                    }

                    // All bounds are inclusive. With range "0 0 2047 2047", the value "1022 1022
                    // 2047 2047" passes, "1022 1022 2048 2047" fails on xmax, and "1500 0 1022 10"
                    // fails because xlow is greater than xhigh.
                    if (!( (xlow.intValue() <= xhigh.intValue()) &&
                        (ylow.intValue() <= yhigh.intValue()) &&
                        (xlow.intValue() >= xmin.intValue()) &&
                        (ylow.intValue() >= ymin.intValue()) &&
                        (xhigh.intValue() <= xmax.intValue()) &&
                        (yhigh.intValue() <= ymax.intValue()))) {
                        return false;
                    }

                    return true;
                }
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    static Class intRectParameterClass;

/**
 * A missing class is rethrown as NoClassDefFoundError, an Error that callers need not declare.
 */
static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError( e.getMessage());
	}
}

}
