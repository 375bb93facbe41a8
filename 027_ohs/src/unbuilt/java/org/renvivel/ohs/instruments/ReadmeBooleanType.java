/*
 * Readme attribute that stores a boolean as the strings "true" or "false", displays it as YES or
 * NO, and converts it to Boolean for raw access.
 */
package org.renvivel.ohs.instruments;

/**
 * The Readme attribute for Boolean type
 */
public class ReadmeBooleanType extends ReadmeAttribute {
    private static final long serialVersionUID = -4378250031958139901L;
    public static final String DB_TYPE = "B";

    public ReadmeBooleanType(InstrumentConstraintConfig readmeConfig){
        super(readmeConfig);
    }

    @Override
    public String getDisplayValue(){
        // Any value other than exactly "false", including "FALSE" or an empty string, displays as
        // YES.
        if(getValue().equals("false"))
            return "NO";
        else
            return "YES";

    }

    @Override
    public Object getRawValue(){
        // Follows the same rule as getDisplayValue, so only the exact string "false" gives
        // Boolean.FALSE.
        if(getValue().equals("false"))
            return Boolean.FALSE;
        else
            return Boolean.TRUE;

    }

    @Override
    public boolean isCompulsory(){
        InstrumentConstraintConfig conf = getReadmeConfig();
        String value = getValue();
        // Returns false only when the configuration demands a value and none is present, and
        // verify uses this to report missing input.
        if(conf.isCompulsory() && !hasValue() ){
            return false;
        }
        return true;
    }

    /** Values other than "true" or "false" are invalid
     */
    @Override
    public String verify(){
       String value = getValue();

       // A missing compulsory value is reported before the content check, so it gives "Not
       // Defined" rather than INVALID.
       if(!isCompulsory()){
            return "Not Defined";
       }

       if (value.equals("false") || value.equals("true") ){
            return "OK";
        }else{
            return "INVALID";
       }
    }

    @Override
    public String getToolTipText(){

        return "Select/Deselect";
    }

   public static String getDBType(){
        return DB_TYPE;
    }
}
