/*
 * Checks an integer parameter's value against limits parsed from the parameter's range string. The
 * constructor calls initValidValues, which splits the range into an inclusive min..max pair and a
 * list of single allowed integers. verifyValue parses the candidate and, when a range string is
 * present, asks valueInRange whether it falls inside the pair or matches a listed value.
 * getToolTipText and toString describe the same parsed limits.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 *
 * An integer parameter
 */
public class IntegerParameter
    extends Parameter {

    // For serialization
    static final long serialVersionUID = 9091241679416306593L;
    
    /**
     * The Class object is looked up once and kept in integerParameterClass, which has no
     * initializer, so the stored value stays.
     */
    private static Logger stdlog_ =
        Logger.getLogger( (IntegerParameter.integerParameterClass == null) ? (IntegerParameter.integerParameterClass = classForName("org.renvivel.ohs.instruments.IntegerParameter")) : IntegerParameter.integerParameterClass);
    /**
     * The range pair is used only when both fields are non-null. If the min parses but the max
     * does not, minValue_ stays set while maxValue_ stays null, and the pair is ignored.
     */
    private Integer minValue_;
    private Integer maxValue_;
    /**
     * Stays null when the range lists no single values, never an empty array. The getter returns
     * this same array.
     */
    private Integer[] validValues_;

    /**
     * The constructor
     *
     * @param pMeta  Parameter meta data object
     */
    public IntegerParameter(ParamMetaData pMeta) {
        super(pMeta);
        // The limits are parsed only here, so they reflect the range as it is when the object is
        // built.
        initValidValues();
    }

    public Integer getMinValue() {
        return minValue_;
    }

    public Integer getMaxValue() {
        return maxValue_;
    }

    public Integer[] getValidValues() {
        return validValues_;
    }

    /**
     * Returns the SDB type code for this parameter type
     *
     * @return  DB type code
     */
    public char getDBTypeCode() {
        return 'I';
    }

    /**
     * Verify Value
     *
     * @param  value  The new value of parameter
     * @return        True if verified ok
     */
    public boolean verifyValue(String value) {
        Integer ivalue = null;
        getDefaultValue();

        // Null, empty, the marker "NODEFAULT" and anything Integer cannot parse, such as "3.5",
        // are all rejected.
        if ((value != null) && (value.length() > 0)) {
            if (value.equals("NODEFAULT")) {
                return  false;
            }

            try {
                ivalue = new Integer(value);
            }
            catch (NumberFormatException e) {
                return false;
            }
            // check that the value is in range.
            String range = getRange();
            // The limits are consulted only when the range string is non-empty. With range "0..100
            // -1", "50" and "-1" pass and "150" fails. A non-empty range that yields no usable
            // limits rejects every value.
            if ((range != null) && (range.length() > 0)) {
                if (!valueInRange(ivalue)) {
                    return false;
                }
            }

            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Return the Tool tip associated with this parameter
     *
     * @return    Tip
     */
    public String getToolTipText() {
        // One of four messages is chosen by whether a full min/max pair and a value list exist.
        // For "0..100 -1" the result is "Integer value within 0..100 or in list -1 ".
        boolean range = false;
        String tooltp = "Enter valid value";
        if (minValue_ != null && maxValue_ != null) {
            range = true;
        }

        StringBuffer validIntegers = new StringBuffer(20);
        if (validValues_ != null) {
            for (int i = 0; i < validValues_.length; i++) {
                validIntegers.append(((Integer) validValues_ [i]).intValue() +
                    " ");
            }
        }

        StringBuffer rangeBuffer = null;
        if (range) {
            rangeBuffer = new StringBuffer();
            rangeBuffer.append(getMinValue());
            rangeBuffer.append("..");
            rangeBuffer.append(getMaxValue());
        }

        if (range && validValues_ == null) {
            tooltp = "Integer within range " + rangeBuffer.toString();
        }
        if (!range && validValues_ != null) {
            tooltp =
                "Integer value from the list " + validIntegers.toString();
        }
        if (range && validValues_ != null) {
            tooltp = "Integer value within " + rangeBuffer.toString() +
                " or in list " + validIntegers.toString();
        }
        if (!range && validValues_ == null) {
            tooltp = "Enter integer value";
        }

        return tooltp;
    }


    /**
     * The inclusive pair is tried first, and the discrete list is checked only if that fails. With
     * neither present the result is false.
     */
    boolean valueInRange(Integer value) {

        if ((maxValue_ != null) && (minValue_ != null)) {
            if ((value.intValue() <= maxValue_.intValue()) &&
                (value.intValue() >= minValue_.intValue())) {
                return true;
            }
        }

        if (validValues_ != null) {
            for (int i = 0; i < validValues_.length; i++) {
                if (value.intValue() == validValues_[i].intValue()) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    public void initValidValues() {
        String range = getRange();
        if (range == null) {
            return;
        }

        // Tokens are split on whitespace. A token containing ".." sets the min from the characters
        // before it and the max from those after it, and any other token is parsed as one allowed
        // value. For example, "0..100 -1 7" gives min 0, max 100 and valid values [-1, 7].
        StringTokenizer token = new StringTokenizer(range);
        StringBuffer minValueStr = new StringBuffer(20);
        StringBuffer maxValueStr = new StringBuffer(20);
        Vector validValues = new Vector();
        boolean valid = false;

        for (int j = 0; token.hasMoreElements(); j++) {
            String rangeItem = token.nextToken();
            int index = rangeItem.indexOf("..");

            if (index != -1) {
                int i;
                for (i = index - 1; i >= 0; i--) {
                    if (rangeItem.charAt(i) == ' ') {
                        break;
                    }
                    minValueStr.insert(0, rangeItem.charAt(i));
                }
                for (i = index + 2; i < rangeItem.length(); i++) {
                    if (rangeItem.charAt(i) == ' ') {
                        break;
                    }
                    maxValueStr.append(rangeItem.charAt(i));
                }

                // A malformed pair such as "a..5" is only logged, and the fields keep whatever was
                // parsed before the failure.
                try {
                    minValue_ = new Integer(minValueStr.toString());
                    maxValue_ = new Integer(maxValueStr.toString());
                }
                catch (NumberFormatException e) {
                    stdlog_.debug("Invalid range in paramater " +
                        getParameterName());
                }

            }
            else
            {	//then we have a list of discrete values
				    	// A token that is not an integer is logged and skipped, so the other
				    	// values are still kept.
				    	try {
                    Integer validValue = new Integer(rangeItem);
                    validValues.addElement(validValue);
                }
                catch (NumberFormatException e) {
                    stdlog_.debug("Invalid range in paramater " +
                        getParameterName());
                }
		    }
        }
				// The array is created only for a non-empty list, so callers can treat null as
				// meaning no list.
				if( validValues.size() > 0) {
          validValues_ = new Integer[validValues.size()];
          validValues.copyInto(validValues_);
      }
    }

    /**
     * Overridden Object method
     */
    public String toString() {


        // The parsed limits are added after the superclass text, each min and max on its own line.
        String s = super.toString();
        StringBuffer buf = new StringBuffer();
        buf.append(s);
        if (minValue_ != null) {
            buf.append("Min value " + minValue_.toString() + "\n");
        }
        if (maxValue_ != null) {
            buf.append("MaxValue  " + maxValue_.toString() + "\n");
        }

        if (validValues_ != null && validValues_.length > 0) {
            for (int i = 0; i < validValues_.length; i++) {
                buf.append("Valid values " + validValues_[i].toString());
            }

        }

        return buf.toString();
    }

    static Class integerParameterClass;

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
