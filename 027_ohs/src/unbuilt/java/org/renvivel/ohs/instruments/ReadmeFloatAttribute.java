/*
 * Readme attribute for a float value, checked against the inclusive minimum and maximum from the
 * configuration's meta data. The same bounds fill its tooltip.
 */
package org.renvivel.ohs.instruments;

/**
 * The readme attribute for float type.
 */
public class ReadmeFloatAttribute extends ReadmeAttribute {
    private static final long serialVersionUID = -4378250031968166601L;
    public static final String DB_TYPE = "F";

    public ReadmeFloatAttribute(InstrumentConstraintConfig readmeConfig){
        super(readmeConfig);
    }

    @Override
    public Object getRawValue(){
        // Throws NumberFormatException when the stored text is not a number, the same failure that
        // verify catches.
        return new Float(getValue());
    }

    @Override
    public boolean isCompulsory(){
        InstrumentConstraintConfig conf = getReadmeConfig();
        String value = getValue();
        // Returns false only when a value is required by the configuration but missing.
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
        // An empty optional value passes without a range check.
        if(!hasValue()){
            return "OK";
        }
       try{
            float fValue = (new Float(value)).floatValue();

            InstrumentConstraintConfig conf = getReadmeConfig();
            InstrumentConstraintMetaData metaData = conf.getMetaData();
            // Both bounds are narrowed to float and are inclusive. With min 0 and max 10, "10" is
            // OK and "10.5" is INVALID.
            float minValue = (float)metaData.getMinInclusive();
            float maxValue = (float)metaData.getMaxInclusive();

            if( fValue < minValue || fValue > maxValue){
                return "INVALID";
            }else{
                return "OK";
            }
        }catch(NumberFormatException e){
            // Non-numeric text such as "abc" is reported as INVALID instead of throwing.
            return "INVALID";
        }

    }

   public static String getDBType(){
        return DB_TYPE;
    }
    
    /** Returns the allowed Min and Max Value for the FLOAT as allowed in the META.*/
    @Override
    public String getToolTipText(){
        InstrumentConstraintConfig conf = getReadmeConfig();
        InstrumentConstraintMetaData metaData = conf.getMetaData();
        
        float minValue = (float)metaData.getMinInclusive();
        float maxValue = (float)metaData.getMaxInclusive();
        // Joining a float to a string prints a decimal point, so bounds 0 and 10 read "Enter value
        // between 0.0 and 10.0".
        String tooltip = "Enter value between "+minValue+" and "+maxValue;
        return tooltip;
    }
}
