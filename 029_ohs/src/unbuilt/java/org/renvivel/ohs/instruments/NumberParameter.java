/*
 * Validates and describes a floating-point parameter whose allowed values come from its range
 * string. The constructor hands the metadata to Parameter, then initValidValues parses that string
 * once into a min..max pair and a list of single values. verifyValue rejects empty, NODEFAULT, NaN
 * or unparsable text and checks the rest through valueInRange against those parsed fields.
 * getToolTipText builds its hint from the same fields.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

public class NumberParameter extends Parameter
{
    static final long serialVersionUID = 1652945642248714865L;
    static Class numberParameterClass;
    /**
     * loadClass resolves the array type name and takes its component type, so the logger is keyed
     * by the NumberParameter class; the result is cached in numberParameterClass.
     */
    private static Category stdlog_ = 
      Category.getInstance(numberParameterClass == null ? (
      numberParameterClass = loadClass(
      '[' + "Lorg.renvivel.ohs.instruments.NumberParameter;", false)) : numberParameterClass);
    
    //The actual float values.
    private Float minValue_;
    /**
     * Both bounds stay null unless a token containing .. parses; a range check needs both of them.
     */
    private Float maxValue_;
    /**
     * Stays null when the range string has no single values, which valueInRange and getToolTipText
     * read as no list.
     */
    private Float validValues_[];
        
    public Float getMinValue()
    {
        return minValue_; 
    }

    public Float getMaxValue()
    {
        return maxValue_; 
    }

    public Float[] getValidValues()
    {
        return validValues_; 
    }

    public String getToolTipText()
    {
        String s = "Enter valid value";

        // Two bounds make a range; with only one of them set it is ignored here and in
        // valueInRange.
        boolean rangeFlag = getMinValue() != null && getMaxValue() != null;
        Float validValues[] = getValidValues();

	    StringBuffer vset = new StringBuffer(20);
	    StringBuffer range = null;
        if (validValues != null)
        {
            for (int i = 0; i < validValues.length; i++)
		        vset.append(validValues[i].floatValue() + " ");
        }

        if (rangeFlag)
        {
	        range = new StringBuffer();
	        range.append(getMinValue());
	        range.append("..");
	        range.append(getMaxValue());
        }

        // Exactly one of the four cases below matches, e.g. min 0.5, max 10 and list 20, 30 give
        // Floating point value within 0.5..10.0 or in list 20.0 30.0.
        if (rangeFlag && validValues == null)
            s = "Floating point within range " + range.toString();
        if (!rangeFlag && validValues != null)
            s = "Floating point value from the list " + vset.toString();
        if (rangeFlag && validValues != null)
            s = "Floating point value within " + range.toString() 
            + " or in list " + vset.toString();
        if (!rangeFlag && validValues == null)
            s = "Enter Floating point value";

        return s;
    }
    
    public char getDBTypeCode() { return 'N'; }

    /** Verifies that the specified value falls within tolerance. NODEFAULT is
     *  not a valid value.
     *  @param value - new (not adjusted) value returned from Parameter Setup form.
     *  @return true on success.
     */
    
    public boolean verifyValue(String value)
    {
        Float floatValue = null;

        String range = getRange();

        if (value == null || value.length() <= 0)
            return false;

        if (value.compareTo("NODEFAULT") == 0) 
            return false;

        try
        {
            floatValue = new Float(value);
            // new Float accepts the text NaN, so that case is rejected here explicitly.
            if (floatValue.isNaN())
                return false;
        } catch (NumberFormatException e)
        {
            return false;
        }

        // The emptiness test uses the raw range string, while valueInRange uses the fields parsed
        // at construction, so a range made only of unparsable tokens rejects every number.
        if (range == null || range.length() <= 0)
            return true;
        
        if (!valueInRange(floatValue))
            return false;
        else
            return true;
    }

  /**
   *  Checks if a Float value is within range (either from a range
   *  or in a list).
   */

    private final boolean valueInRange(Float value)
    {
        // Fails at once when the value lies outside any full range and no list exists; e.g. with
        // 0.5..10 and list 20, 30, the value 7 passes on the range, 20 passes on the list by exact
        // float equality, and 15 fails.
        if ((minValue_ == null || maxValue_ == null
        || value < minValue_.floatValue() || value > maxValue_.floatValue())
        && validValues_ == null)
            return false;

        if (minValue_ != null && maxValue_ != null
        && value >= minValue_.floatValue() && value <= maxValue_.floatValue())
            return true;
        else
            if (validValues_ != null)
            {
                for (int i = 0; i < validValues_.length; i++)
                if (value.floatValue() == validValues_[i].floatValue())
                    return true;

                return false;
            } else
            {
                return false;
            }
    }

 /**
  *  Creates the arrays of valid values or allowed range.
  */
 
    public void initValidValues()
    {
       	// A null getRange() counts as empty. Tokens are whitespace-separated, so "1..5" is one
       	// token, e.g. "0.5..10 20 30" gives min 0.5, max 10 and list [20.0, 30.0].
       	StringTokenizer st = new StringTokenizer(getRange() == null ? "" : getRange());
	    StringBuffer minbuffer = new StringBuffer(20);
	    StringBuffer maxbuffer = new StringBuffer(20);
        Vector valueList = new Vector();

        while (st.hasMoreElements())
        {
	        int index_dots = 0;
	        String s = st.nextToken();
            
            // For the token 0.5..10 index_dots is 3, so characters 0 to 2 form the minimum and
            // characters from 5 onward the maximum.
            index_dots = s.indexOf("..");
            if (index_dots != -1)
            {
	            for (int i = index_dots - 1; i >= 0 && s.charAt(i) != ' ';
	                 i--)
	                minbuffer.insert(0,s.charAt(i));

	            for (int i = index_dots + 2;
		             i < s.length() && s.charAt(i) != ' '; i++)
	                maxbuffer.append(s.charAt(i));

                // A failed parse is only logged and adds nothing; if only the maximum fails,
                // minValue_ is still set.
                try
                { 
                    minValue_ = new Float(minbuffer.toString());
                    maxValue_ = new Float(maxbuffer.toString());
                }
                catch (NumberFormatException nfex)
                { stdlog_.error("Invalid range : " + nfex.getMessage());
                }
            }
            else
            {
                // A token without .. must be a single number; unparsable ones are logged and
                // skipped.
                try {valueList.addElement(new Float(s));}
                catch (NumberFormatException nfex)
                {
                    stdlog_.error("Invalid range in paramater : " + 
                                        getParameterName());
                }
            }
        } // while elements

        // With no single values the array is not created, leaving validValues_ as it was.
        if (valueList.size() > 0)
        {
            validValues_ = new Float[valueList.size()];
            valueList.copyInto(validValues_);
        }
    } // initValidValues
   
    /**
     * With array_flag false, returns the component type of the named array class; a missing class
     * becomes NoClassDefFoundError.
     */
    static Class loadClass(String class_, boolean array_flag)
    {
           try
           {
                Class thisClass = Class.forName(class_);
                if(!array_flag)
                    return thisClass.getComponentType();
                return thisClass;
            }
            catch(ClassNotFoundException e)
            {
                String s = e.getMessage();
                throw new NoClassDefFoundError(s);
            }
    }
    
    public NumberParameter(ParamMetaData pMeta)
    {
        super(pMeta);
        // Must follow super, since getRange reads the metadata that the Parameter constructor
        // stores.
        initValidValues();
    }
}
