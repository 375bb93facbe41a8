package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

/**
 * StringParameter is the derived class from parameter
 * and represents the StringParameter with range of valid values
 * for a particular instrument
 */
public class StringParameter extends Parameter{

	static final long serialVersionUID = 6422239514628897650L;

	public StringParameter(ParamMetaData pMeta){
        super(pMeta);
    }

    @Override
    public char getDBTypeCode(){
        return 'S';
    }

    /**
     * Gets the value for the tooltipText for StringParameter.
     * @return The String value .
     */
    @Override
    public String getToolTipText() {
        String range = getRange();

        if(range != null && range.length()>0){
            return range;
        }else{
            return "Enter a string";
        }

    }

    /** Overrides the verifyValue method of the Parameter.
     *This operation is applicable for only the the range When range defined as
     *Value can Alpha-Numeric Range max-min or list of strings
     *@param value value for the Parameter
     *@return true if the value is valid, false otherwise
     */

     @Override
     public boolean verifyValue(String value){

        String defaultValue = getDefaultValue();

        // The literal "NODEFAULT" is always rejected, even when it equals the default value.
        if (value.equals("NODEFAULT")){
            return false;
        }else if (value.equals(defaultValue)){
            return true;
        }
        // else we will go for verification of the parameter

        String allowedValues = getRange();

        // No range means any string is valid.
        if (allowedValues == null || allowedValues.length() == 0)
            return true;

        // The range is a space-separated list whose tokens are either exact strings or "min-max"
        // pairs.
        StringTokenizer stringToken = new StringTokenizer(allowedValues," ");

        while (stringToken.hasMoreElements()){

            String tkValues = (String)stringToken.nextToken();
            // The split happens at the first '-', so "a-b-c" gives min "a" and max "b-c".
            int index = tkValues.indexOf('-');

            if (index != -1){
                String min = (String)tkValues.substring(0,index);
                String max = (String)tkValues.substring(index+1,tkValues.length());

                // Numeric bounds are compared as numbers, both included. Other bounds are
                // exclusive and compared lexicographically, so for "b-d" only strings strictly
                // between "b" and "d" pass, such as "c" or "ca".
                try {
                    double number = Double.parseDouble(value);
                    if( number>=Double.parseDouble(min) && number<=Double.parseDouble(max)){
                        return true;
                    }
                } catch (NumberFormatException e) {
                    if( value.compareTo(min)>0 && value.compareTo(max) <0){
                        return true;
                    }
                }
            }

            if( (tkValues).equals(value)){
                return true;
            }
        }

       return false;
    }
}
