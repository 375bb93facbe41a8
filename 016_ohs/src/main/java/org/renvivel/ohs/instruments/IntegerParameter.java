/*
 * Represents an integer-valued instrument parameter whose allowed values come from its range
 * string: the constructor parses that string through initValidValues into an optional min..max
 * interval and an optional list of single values. verifyValue parses a candidate and, when a range
 * is present, delegates to valueInRange, which accepts a number inside the interval or equal to a
 * listed value. getToolTipText and toString describe the same parsed fields, so all three rely on
 * initValidValues having run first, which the constructor ensures.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/***************************************************************************

 This class represents an instrument parameter of type integer

 ***************************************************************************/



public class IntegerParameter extends Parameter {

    static final long serialVersionUID = 9091241679416306593L;


    /** Get a logger */
    private static Logger stdlog_ = Logger.getLogger(IntegerParameter.class);

    /** Specifies the minimum integer value for this parameter */
    private Integer minValue_;

    /** Specifies the maximum integer value for this parameter */
    private Integer maxValue_;

    /** Specifies the list of valid values for the parameter */
    private Integer[] validValues_;



    public IntegerParameter(ParamMetaData pMeta) {

        super(pMeta);
        // Runs after super so the parsed bounds and value list are in place before any
        // verification or tooltip call reads them.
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

    @Override
    public char getDBTypeCode()
    {
        return 'I';
    }

    /**
     * Verify a candidate value of this integer parameter
     * @param value a String to be verified
     * @return true if value corresponds to valid integer parameter definition, false otherwise
     */
    @Override
    public boolean verifyValue(String value)
    {
        Integer ivalue = null;
        if (value == null || value.length() <= 0)
            return false;
        // The NODEFAULT marker is never accepted as a value, even though it is not a number
        // anyway.
        if (value.equals("NODEFAULT"))
            return false;
        try {
            ivalue = new Integer(value);
        }
        catch (NumberFormatException e) {
            return false;
        }
        String range = getRange();
        // A parameter without a range accepts any parsable integer; with range "1..10 15", for
        // example, 12 is rejected and 15 accepted.
        if (range == null || range.length() <= 0)
            return true;
        else
        {
            if (!valueInRange(ivalue))
                return false;
        }
        return true;
    }

    /** Get a tooltip text showing the range for this parameter
    @return a toop tip text */
    @Override
    public String getToolTipText()
    {
        boolean range = false;
        String tooltp = "Enter valid value";
        // The interval is shown only when both bounds parsed.
        if (minValue_ != null && maxValue_ != null)
        {
            range = true;
        }
        StringBuffer validIntegers = new StringBuffer(20);
        if (validValues_ != null)
        {
            for (int i=0; i<validValues_.length; i++)
                validIntegers.append(validValues_[i].intValue()+" ");
        }
        StringBuffer rangeBuffer = null;
        if (range )
        {
            rangeBuffer = new StringBuffer();
            rangeBuffer.append(getMinValue());
            rangeBuffer.append("..");
            rangeBuffer.append(getMaxValue());
        }
        // Exactly one of the four cases applies; with range "1..10 15 20" the text is "Integer
        // value within 1..10 or in list 15 20 ".
        if (range && validValues_ == null)
            tooltp = "Integer within range "+ rangeBuffer.toString();
        if (!range && validValues_ != null)
            tooltp = "Integer value from the list " +
                validIntegers.toString();
        if (range && validValues_ != null)
            tooltp = "Integer value within " + rangeBuffer.toString() +
                " or in list " + validIntegers.toString();
        if (!range && validValues_ == null)
            tooltp = "Enter integer value";

        return tooltp;
    }

    /**
     * The interval counts only when both bounds are set; a non-empty range whose tokens all failed
     * to parse leaves both the bounds and the list unset, so every value is rejected.
     */
    boolean valueInRange(Integer value)
    {
        if (maxValue_ != null && minValue_ != null &&
            value.intValue() <= maxValue_.intValue() &&
            value.intValue() >= minValue_.intValue() )
            return true;
        if (validValues_ != null)
        {
            for (int i=0; i< validValues_.length; i++)
                if (value.intValue() == validValues_[i].intValue())
                    return true;
            return false;
        }
        return false;
    }

    public void initValidValues() {
        String range = getRange();
        if(range == null)
            return;
        StringTokenizer token = new StringTokenizer(range);
        StringBuffer minValueStr = new StringBuffer(20);
        StringBuffer maxValueStr = new StringBuffer(20);
        Integer validValue;
        Vector<Integer> validValues = new Vector<Integer>();

        // Each whitespace token is either an interval containing .. or a single integer; for
        // "1..10 15 20" this yields min 1, max 10 and valid values 15 and 20. A token that fails
        // to parse is logged and skipped.
        while(token.hasMoreElements())
        {
            String rangeItem = token.nextToken();
            int index = rangeItem.indexOf("..");

            if (index != -1) {
                for (int i=index-1; i>=0; i--) {
                    if (rangeItem.charAt(i) == ' ')
                        break;
                    minValueStr.insert(0,rangeItem.charAt(i));
                }
                for (int i=index+2; i<rangeItem.length(); i++) {
                    if (rangeItem.charAt(i) == ' ')
                        break;
                    maxValueStr.append(rangeItem.charAt(i));
                }
                try {
                    // If the lower part does not parse, the exception skips the upper assignment
                    // too, so neither bound is set from this token.
                    minValue_ = new Integer(minValueStr.toString());
                    maxValue_ = new Integer(maxValueStr.toString());
                }
                catch (NumberFormatException e) {
                    stdlog_.debug("Invalid range in paramater "+
                    this.getParameterName());
                }
            }
            else {
                try {
                    validValue = new Integer(rangeItem);
                    validValues.addElement(validValue);
                }
                catch (NumberFormatException e) {
                    stdlog_.debug("Invalid range in paramater "+
                    this.getParameterName());
                }
            }
        }
        // validValues_ stays null rather than empty when no single values were given, which the
        // tooltip and valueInRange test for.
        if (validValues.size() > 0) {
            validValues_ = new Integer[validValues.size()];
            validValues.copyInto(validValues_);
        }
    }

    @Override
    public String toString()
    {
        String s = super.toString();
        StringBuffer buf = new StringBuffer();
        buf.append(s);
        if (minValue_ != null)
            buf.append("Min value "+minValue_.toString()+"\n");
        if (maxValue_ != null)
            buf.append("MaxValue  "+maxValue_.toString()+"\n");
        // Listed values are appended one after another with no separator between entries.
        if (validValues_ != null && validValues_.length > 0) {
            for (int i=0; i<validValues_.length; i++)
                buf.append("Valid values "+validValues_[i].toString());
        }
        return buf.toString();
    }

}
