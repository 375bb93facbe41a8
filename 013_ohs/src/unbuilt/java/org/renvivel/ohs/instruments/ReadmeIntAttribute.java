/*
 * Holds an integer readme attribute checked against the inclusive bounds in the config's metadata.
 * verify handles a missing compulsory value, then a missing optional one, then parses with Integer
 * and compares the result to the bounds cast to int.
 */
package org.renvivel.ohs.instruments;

public class ReadmeIntAttribute extends ReadmeAttribute{
  private static final long serialVersionUID = -4378250031968131801L;
  public static final String DB_TYPE = "I";

  public ReadmeIntAttribute(InstrumentConstraintConfig readmeConfig){
    super(readmeConfig);
  }

  public Object getRawValue(){
    // The text is parsed on every call, so a value such as "3.5" throws NumberFormatException
    // here.
    return new Integer(getValue());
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
        if(!isCompulsory())
            return "Not Defined";
        else if(!hasValue())
            return "OK";
        else
        {
            try
            {
                // Integer parsing rejects "3.5" and "1e3", which land in the catch as INVALID; the
                // parsed int is then held as a float for the comparison.
                float fValue = new Integer(value).intValue();
                InstrumentConstraintConfig conf = getReadmeConfig();
                InstrumentConstraintMetaData metaData = conf.getMetaData();
                // The casts truncate toward zero: bounds 1.7 and 9.9 become 1 and 9, so "1" is OK
                // and "9" is the highest value accepted.
                int minValue = (int)metaData.getMinInclusive();
                int maxValue = (int)metaData.getMaxInclusive();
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
        // The int-cast bounds are stored as floats, so bounds 1 and 9 read "Enter value between
        // 1.0 and 9.0".
        float minValue = (int)metaData.getMinInclusive();
        float maxValue = (int)metaData.getMaxInclusive();
        toolTip.append("Enter value between ");
        toolTip.append(minValue);
        toolTip.append(" and ");
        toolTip.append(maxValue);
        return toolTip.toString();
    }

}
