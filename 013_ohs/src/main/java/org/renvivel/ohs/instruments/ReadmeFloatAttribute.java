/*
 * Holds a floating-point readme attribute whose text value must fall between the inclusive minimum
 * and maximum in the config's metadata. verify first uses isCompulsory to catch a missing
 * compulsory value, then parses the text with Float and compares it to both bounds.
 */
package org.renvivel.ohs.instruments;

public class ReadmeFloatAttribute extends ReadmeAttribute{
  private static final long serialVersionUID = -4378250031968166601L;
  public static final String DB_TYPE = "F";

  public ReadmeFloatAttribute(InstrumentConstraintConfig readmeConfig){
    super(readmeConfig);
  }

  public Object getRawValue(){
    // The stored text is parsed on every call, so text that is not a float throws
    // NumberFormatException here instead of giving INVALID as verify does.
    return new Float(getValue());
  }
    /**
     * Returns false only when a compulsory value is missing.
     */
    public boolean isCompulsory()
    {
        InstrumentConstraintConfig conf = getReadmeConfig();
        String value = getValue();
        if(conf.isCompulsory())
        {

            if(!hasValue())
                return false;
            else
                return true;
        }
        else
        {
            if(!hasValue())
                return true;
            else
                return true;
        }
    }

    public String verify()
    {
        String value = getValue();
        // A false result here means a compulsory value is missing, so that case is reported before
        // any parsing.
        if(!isCompulsory())
            return "Not Defined";
        else if(!hasValue())
            return "OK";
        else
        {
            try
            {
                float fValue = new Float(value).floatValue();
                InstrumentConstraintConfig conf = getReadmeConfig();
                InstrumentConstraintMetaData metaData = conf.getMetaData();
                // The bounds are cast to float, and both ends count as valid: with min 0 and max
                // 10, "10" is OK and "10.5" is INVALID.
                float minValue = (float)metaData.getMinInclusive();
                float maxValue = (float)metaData.getMaxInclusive();
                if(fValue<minValue || fValue >maxValue)
                    return "INVALID";
                else
                    return "OK";
            }
            catch(NumberFormatException e)
            {
                return "INVALID";
            }
        }
    }
  public static String getDBType(){
    return DB_TYPE;
  }
    public String getToolTipText()
    {
        StringBuffer toolTip = new StringBuffer();
      InstrumentConstraintConfig conf = getReadmeConfig();
        InstrumentConstraintMetaData metaData = conf.getMetaData();
        float minValue = (float)metaData.getMinInclusive();
        float maxValue = (float)metaData.getMaxInclusive();
        toolTip.append("Enter value between ");
        // A float appended to a StringBuffer prints with a decimal point, so bounds 0 and 10 read
        // "Enter value between 0.0 and 10.0".
        toolTip.append(minValue);
        toolTip.append(" and ");
        toolTip.append(maxValue);
        return toolTip.toString();
    }

}
