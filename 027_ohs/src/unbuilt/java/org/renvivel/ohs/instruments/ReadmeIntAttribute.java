/*
 * Readme attribute for an integer value, parsed with Integer and checked against the meta-data
 * minimum and maximum after they are cast to int. The same bounds appear in the tooltip.
 */
package org.renvivel.ohs.instruments;

/**
 * The readme int type attribute.
 */
public class ReadmeIntAttribute extends ReadmeAttribute {
    private static final long serialVersionUID = -4378250031968131801L;
    public static final String DB_TYPE = "I";

    public ReadmeIntAttribute(InstrumentConstraintConfig readmeConfig){
        super(readmeConfig);
    }

    @Override
    public Object getRawValue(){
        // Throws NumberFormatException for text that is not an integer, including decimals such as
        // "2.5".
        return new Integer(getValue());
    }

    @Override
    public boolean isCompulsory(){
        InstrumentConstraintConfig conf = getReadmeConfig();
        if(conf.isCompulsory() && !hasValue() ){
            return false;
        }
        return true;
    }

    @Override
    public String verify(){
         String value = getValue();

        if(!isCompulsory()){
            return "Not Defined";
        }

        if(!hasValue()){
            return "OK";
        }

        try{
            // The text must parse as an int, and it is widened to float only for the range
            // comparison.
            float fValue = (new Integer(value)).floatValue();

            InstrumentConstraintConfig conf = getReadmeConfig();
            InstrumentConstraintMetaData metaData = conf.getMetaData();
            // Casting to int truncates fractional bounds toward zero. A meta maximum of 9.7 allows
            // up to 9, and a minimum of -0.5 becomes 0.
            int minValue = (int)metaData.getMinInclusive();
            int maxValue = (int)metaData.getMaxInclusive();

            if( fValue < minValue || fValue > maxValue){
                return "INVALID";
            }else{
                return "OK";
            }
        }catch(NumberFormatException e){
            // Text such as "2.5", or numbers beyond the int range, end up here as INVALID.
            return "INVALID";
        }
    }


    public static String getDBType(){
        return DB_TYPE;
    }
    /** Returns the allowed Min and Max Value for the INTEGER as allowed in the META.*/
    @Override
    public String getToolTipText(){
        InstrumentConstraintConfig conf = getReadmeConfig();

        InstrumentConstraintMetaData metaData = conf.getMetaData();
        // The truncated bounds are kept in float variables, so bounds 1 and 100 read "Enter value
        // between 1.0 and 100.0".
        float minValue =   (int)metaData.getMinInclusive();
        float maxValue =   (int)metaData.getMaxInclusive();
        String tooltip = "Enter value between "+minValue+" and "+maxValue;
        return tooltip;
    }
}
