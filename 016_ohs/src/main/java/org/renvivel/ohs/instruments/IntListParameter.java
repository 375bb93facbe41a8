package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

/**
 * A space-separated list of integers. Each item is checked by the IntegerParameter rules for range
 * and valid values.
 */
public class IntListParameter extends IntegerParameter {

    static final long serialVersionUID = 7599100272386084254L;

    public IntListParameter(ParamMetaData pMeta) {

        super(pMeta);
    }

    @Override
    public String getToolTipText()
    {
        boolean range = false;
        String tooltp = "Enter a valid String";
        if (getMinValue() != null && getMaxValue() != null)
        {
            range = true;
        }
        Integer validValues[] = getValidValues();
        StringBuffer validIntegers = new StringBuffer(20);
        if (validValues != null)
        {
            for (int i=0; i<validValues.length; i++)
                validIntegers.append(validValues[i].intValue()+" ");
        }
        StringBuffer rangeBuffer = null;
        if (range )
        {
            rangeBuffer = new StringBuffer();
            rangeBuffer.append(getMinValue());
            rangeBuffer.append("..");
            rangeBuffer.append(getMaxValue());
        }
        if (range && validValues == null)
            tooltp = "List of Integers within range "+
                rangeBuffer.toString();
        if (!range && validValues != null)
            tooltp = "List of Integers from the list " +
                validIntegers.toString();
        if (range && validValues != null)
            tooltp = "List of Integers  within range  " +
                rangeBuffer.toString() + " or in list " +
                validIntegers.toString();
        if (!range && validValues == null)
            tooltp = "Enter list of integers";

        return tooltp;
    }

    @Override
    public char getDBTypeCode()
    {
        // 'J' separates integer lists from single integers, which use 'I'.
        return 'J';
    }

    /**
     * Verify a candidate value of this integer list parameter.
     * Line must be verified token by token
     * @param value a String to be verified
     * @return true if every token is a valid integer value (or value is empty), false otherwise
     */
    @Override
    public boolean verifyValue(String value)
    {
        // check a list of integer
        boolean status = true;
        // A null or empty list is accepted, whereas a single IntegerParameter rejects empty input.
        if(value != null && value.length() != 0){
            
            // parse the string in token
            StringTokenizer token = new StringTokenizer(value," ");
            
            // verify each token
            while (token.hasMoreElements()){
                // Only spaces separate items, so "1,2" or tab-separated input forms one token that
                // fails to parse. For "1 2 x", the check stops at x and returns false.
                String item = token.nextToken();
                status = super.verifyValue( item );
                if(!status)
                    return status;
            }
            
        }
      
        return status;
        
    }



}
