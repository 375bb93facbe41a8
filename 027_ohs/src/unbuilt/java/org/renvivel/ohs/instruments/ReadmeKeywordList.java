/*
 * Readme attribute that holds several keywords in one colon-separated string. verify splits the
 * string and requires each keyword to be one of the allowed values in the meta data. The tooltip
 * lists those allowed values joined by colons, which is the same format.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

/**
 * The Readme attribute for keyword list
 */
public class ReadmeKeywordList extends ReadmeAttribute {

    private static final long serialVersionUID = -4378250031958131801L;
    public static final String DB_TYPE = "K";

    public ReadmeKeywordList(InstrumentConstraintConfig readmeConfig){
        super(readmeConfig);
    }

    @Override
    public boolean isCompulsory(){
        InstrumentConstraintConfig conf = getReadmeConfig();
        // Returns false only when the configuration requires a value and hasValue reports none.
        if(conf.isCompulsory() && !hasValue() ){
            return false;
        }
        return true;
    }

    @Override
    public Object getRawValue(){
        return getValue();
    }
    public String[] getValueAsArray(){
        String[] strArray;

        if(hasValue()){
            // StringTokenizer skips empty tokens, so "a::b:" yields {"a", "b"}, and with no value
            // the method returns an empty array.
            StringTokenizer tok = new StringTokenizer(getValue(),":");
            strArray = new String[tok.countTokens()];
            int i=0;
            while ( tok.hasMoreTokens() ) {
                strArray[i] = (String)tok.nextToken();
                i++;
            }
        }else{
            strArray = new String[0];
        }
        return strArray;

    }

    /** For less/more are valid,  For mismatch returns invalid
     */
    @Override
    public String verify(){
        InstrumentConstraintMetaData meta = getReadmeConfig().getMetaData();
        // Allowed values are read before the compulsory check, so the meta data and its allowed
        // list are needed even when the value is missing.
        String[] allowedValues = meta.getAllowedValues();

        if(!isCompulsory()){
            return "Not Defined";
       }

        // Any number of keywords passes, including none, as long as each appears in the allowed
        // list. With allowed {"red", "blue"}, "red:blue:red" is OK and "red:green" is INVALID.
        // Matching is exact and case-sensitive.
        String[] strArray = getValueAsArray();

        for(int i=0 ; i< strArray.length; i++){
            boolean found = false;

            for (int j=0; j<allowedValues.length; j++){
                if(strArray[i].equals(allowedValues[j])){
                    found = true;
                    // One match is enough for a keyword, so the inner search stops early.
                    break;
                }
            }
            if(!found) return "INVALID";

        }
        return "OK";
    }

   public static String getDBType(){
        return DB_TYPE;
    }

    @Override
    public String getToolTipText(){
        InstrumentConstraintConfig conf = getReadmeConfig();
        InstrumentConstraintMetaData metaData = conf.getMetaData();
        InstrumentConstraintMetaData meta = getReadmeConfig().getMetaData();
        String[] allowedValues = meta.getAllowedValues();
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<allowedValues.length; i++){
            buf.append(allowedValues[i]);
            // A colon follows every element except the last, so {"a", "b", "c"} becomes "a:b:c",
            // the format getValueAsArray splits.
            if(i>=0 &&i<allowedValues.length-1 ){
               buf.append(":");
            }
        }
        String list = buf.toString();
        String tooltip = "Enter value from list:- "+buf.toString();
        return tooltip;
    }
}
