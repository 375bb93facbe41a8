/*
 * Readme text attribute whose value stays a string and is checked only against the maximum length
 * in the configuration's meta data.
 */
package org.renvivel.ohs.instruments;

/**
 * Readme Text attribute.
 */
public class ReadmeTextAttribute extends ReadmeAttribute{
    private static final long serialVersionUID = -4378250031958121801L;
    public static final String DB_TYPE = "T";

    public ReadmeTextAttribute(InstrumentConstraintConfig readmeConfig){
        super(readmeConfig);
    }
    /** Returns the String value
     */
    @Override
    public Object getRawValue(){
        return getValue();
    }

   @Override
   public boolean isCompulsory(){
        InstrumentConstraintConfig conf = getReadmeConfig();
        String value = getValue();
        // Returns false only when the configuration requires a value and hasValue reports none.
        if(conf.isCompulsory() && !hasValue() ){
            return false;
        }
        return true;
    }

    @Override
    public String verify(){
        InstrumentConstraintConfig conf = getReadmeConfig();
        InstrumentConstraintMetaData metaData = conf.getMetaData();
        if(!isCompulsory()){
            return "Not Defined";
        }

        // Length is counted in Java chars. A value over the limit, such as 11 chars with a maximum
        // of 10, gives DATA TRUNCATED rather than INVALID.
        if(getValue().length() > metaData.getMaxLength()){
            return "DATA TRUNCATED";
        }else{
            return "OK";
        }
    }

    public static String getDBType(){
        return DB_TYPE;
    }

    @Override
    public String getToolTipText(){
        InstrumentConstraintConfig conf = getReadmeConfig();
        InstrumentConstraintMetaData metaData = conf.getMetaData();

        // Shows the same maximum length that verify enforces.
        return "Enter Text Not greater than "+metaData.getMaxLength()+" (characters)";
    }

}
