/*
 * Checks string parameter values against the parameter's default and its range text. The range is
 * a space-separated list whose tokens are either exact values or min-max spans, and the tool tip
 * shows that same range text.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

/**
 *
 * This class implements a String Parameter;
 * the value "NODEFAULT" is never accepted.
 *
 */
public class StringParameter extends Parameter
{
    /**
     * Defines the serialVersionUID 
     */
    static final long serialVersionUID=6422239514628897650L;


    public StringParameter(ParamMetaData pMeta)
    {
        super(pMeta);
    }

    public char getDBTypeCode()
    {
        return 'S';
    }

    public String getToolTipText()
    {
        String range = getRange();
        if(range==null || range.length()<=0)
            return "Enter a string";
        else
            return range;
    }

    public boolean verifyValue(String value)
    {
        String defaultValue = getDefaultValue();
        // This check runs before the default check, so the value is refused even when the default
        // itself is that string.
        if(value.equals("NODEFAULT"))
            return false;
        if(value.equals(defaultValue))
          return true;

        String allowedValues = getRange();
        // With no range text, any value other than "NODEFAULT" is accepted.
        if(allowedValues==null || allowedValues.length()==0)
          return true;
        else
        {
            StringTokenizer stringToken = new StringTokenizer(allowedValues," ");
            while(stringToken.hasMoreElements())
            {
                String tkValues = stringToken.nextToken();
                // A span splits at the first '-': with "1-10", the value "5" passes numerically;
                // with "a-m", the value "c" fails to parse and passes lexically.
                int index = tkValues.indexOf('-');
                if(index!=-1)
                {
                    String min = tkValues.substring(0,index);
                    String max = tkValues.substring(index+1,tkValues.length());
                    // Numeric bounds are compared as numbers, both included; other bounds
                    // lexicographically, both excluded.
                    try {
                        double number = Double.parseDouble(value);
                        if(number>=Double.parseDouble(min) && number<=Double.parseDouble(max))
                            return true;
                    } catch(NumberFormatException e) {
                        if(value.compareTo(min)>0 && value.compareTo(max)<0)
                            return true;
                    }
                }
                // A token is also matched whole, so with range "small large 1-10" the value
                // "large" passes.
                if(tkValues.equals(value))
                    return true;
            }
            return false;
        }

    }

}
