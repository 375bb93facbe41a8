package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Number parameter data in instrument parameter sent into template editor. An 
 * extra range data is added to the Parameter class (parent). The value is always
 * a single float.
 *
 */ 
public class NumberParameter extends Parameter
{

    /**
     * Needed to support serialization
     *
     */

    static final long serialVersionUID =1652945642248714865l;

    private static Category stdlog_ =  Category.getInstance(NumberParameter.class);

    /**
     * minimum valid value.
     */
    private Float minValue_;

    /**
     * maximum valid value.
     */
    private Float maxValue_;

    /**
     * list of valid values.
     */
    private Float[] validValues_;

    /**
     * returns minimum value.
     *
     * @return the minimum value.
     */
    public Float getMinValue() { return minValue_; }

    /**
     * returns the maximum value.
     *
     * @return the maximum value.
     */
    public Float getMaxValue() { return maxValue_; }

    /**
     * returns the array of valid values.
     *
     * @return the array of valid (discrete) values.
     */
    public Float[] getValidValues() { return validValues_; }

    /**
     * Returns the String indicating to the value entered.
     *
     */
    public String getToolTipText()
    {
        String toolTipText = "Enter valid value";

        boolean rangeUsed = false;    
        // A range counts only when both bounds parsed; a single bound is treated as no range.
        if ( getMinValue() != null && getMaxValue() != null )
        {
            rangeUsed = true;
        }
        Float[] validValues = getValidValues();
        StringBuffer validValuesString = new StringBuffer(20);
        if ( validValues != null )
        {
            for ( int i = 0; i < validValues.length; ++i )
            {
                // Each value is followed by a space, so the list text ends with a trailing space.
                validValuesString.append( validValues[i].floatValue() + " " );
            }
        }

        StringBuffer validRangeString = null;
        if ( rangeUsed )
        {
            validRangeString = new StringBuffer();
            validRangeString.append( getMinValue());
            validRangeString.append( ".." );
            validRangeString.append( getMaxValue() );
        }
     
        if ( rangeUsed && validValues == null )
        {
            toolTipText = "Floating point within range " + validRangeString.toString();
        }
        if ( !rangeUsed && validValues != null )
        {
            toolTipText = "Floating point value from the list " + validValuesString.toString();
        }
        if ( rangeUsed && validValues != null )
        {
            toolTipText = "Floating point value within " + validRangeString.toString() + " or in list " + validValuesString.toString();
        }
        if ( !rangeUsed && validValues == null )
        {
            toolTipText = "Enter Floating point value";
        }

        return toolTipText;
    }

    /**
     * Constructor.
     *
     * @param paramMetaData is the information extracted from the instrument configuration.
     */

    public NumberParameter(  ParamMetaData paramMetaData )
    {
        super ( paramMetaData );
        // Parses getRange once at construction; later range changes are not picked up unless this
        // is called again.
        initValidValues();
    }

    /**
     * returns type code
     *
     * @return the type code.
     */
    public char getDBTypeCode()
    {
        return 'N';
    }

    /**
     * Verifies the syntax of the string containing the parameter value.
     *
     * @return true if the value is valid, false otherwise.
     */

    public boolean verifyValue( String val )
    {
        Float value = null;
        String rangeString = getRange();
        if ( val == null || val.length() == 0 )
        {
            return false;
        }

        // NODEFAULT is the unset marker and never counts as a number.
        if ( val != null && val.compareTo( "NODEFAULT" ) == 0 )
        {
            return false;
        }

        // using a try catch block to verify that the value is a
        // number.
        try
        {
            value = new Float( val );
            if ( value.isNaN() )
            {
                return false;
            }
        }
        catch ( NumberFormatException nfe )
        {
            return false;
        }
        if ( rangeString != null )
        {
            // An empty range string accepts any number; a null range also accepts any number,
            // because the outer test is skipped.
            if ( rangeString.length() == 0 )
            {
                // if rangeString is empty then we don't do any checking
                // at all,
                return true;
            }
            // The value passes if it lies within min..max inclusive or equals one of the listed
            // values.
            if ( !valueInRange( value ) )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * checks wether the value is in range.
     *
     * @param value is the value to be tested.
     * @return true if within range, false otherwise.
     */
    private boolean valueInRange( Float value )
    {
        // When a range exists and misses, the list is still checked, so a list value outside the
        // range is accepted.
        if ( minValue_ != null && maxValue_ != null )
        {
            if ( value.floatValue() >= minValue_.floatValue() && value.floatValue() <= maxValue_.floatValue() )
            {
                return true;
            }
        }
        if ( validValues_ != null )
        {
            for ( int i = 0; i < validValues_.length; ++i )
            {
                if ( value.floatValue() == validValues_[i].floatValue() )
                {
                    return true;
                }
            }
            // When neither a full range nor a list exists, every value is rejected. For example, a
            // range like "abc" that parses to nothing rejects all input.
            return false;
        }
        return false;
    }

    /**
     * Initializes the array of valid values for this parameter.
     * 
     */

    public void initValidValues()
    {
        // Tokens are split on whitespace. "1..5" sets the bounds and every other token such as "7"
        // joins the list, so "1..5 7" gives range 1..5 plus list {7}.
        StringTokenizer token = new StringTokenizer( getRange() == null ? "" : getRange() );
        StringBuffer buffer = new StringBuffer(20);
        StringBuffer buffer1 = new StringBuffer( 20 );
        Vector fallVector = new Vector();
        Float allFloat;

        while ( token.hasMoreElements() )
        {
            String element = token.nextToken();
            int position = element.indexOf( ".." );
            if ( position != -1 )
            {
                // The two buffers are never cleared, so a second ".." token appends to the first.
                // Digits then accumulate and the float parse fails or gives a wrong bound.
                for ( int character = position - 1; character >= 0; character-- )
                {
                    if ( element.charAt( character ) != ' ' )
                    {
                        buffer.insert( 0, element.charAt( character ) );
                    }
                    else
                    {
                        break;
                    }
                }
                for ( int character = position + 2; character < element.length(); character++ )
                {
                    if ( element.charAt( character ) != ' ' )
                    {
                        buffer1.append( element.charAt( character ) );
                    }
                    else
                    {
                        break;
                    }
                }
                try
                {
                    // If the max parse fails after min has parsed, minValue_ stays set without
                    // maxValue_, so no range is used.
                    minValue_ = new Float( buffer.toString() );
                    maxValue_ = new Float( buffer1.toString() );
                }
                catch ( NumberFormatException nfe )
                {
                    stdlog_.error ( "Invalid range : " + nfe.getMessage());
                }
            }
            else
            {
                try
                {
                    allFloat = new Float( element );
                    fallVector.addElement( allFloat );
                }
                catch ( NumberFormatException nfe )
                {
                    stdlog_.error ( "Invalid range in paramater : " + getParameterName()  );
                } 
            }
        } // end of while loop over components of range string
        // validValues_ stays null when nothing parsed, and callers test for null rather than for
        // an empty array.
        if ( fallVector.size() > 0 )
        {
            validValues_ = new Float[fallVector.size()];
            fallVector.copyInto( validValues_ );
        }
    }
}
