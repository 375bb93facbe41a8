/*
 * Holds a multi-state boolean readme attribute whose value must be one of the metadata's allowed
 * values. For a compulsory config the marker "ND" counts as missing, and verify checks the allowed
 * list only for compulsory configs. The tool tip comes straight from the config.
 */
package org.renvivel.ohs.instruments;

public class ReadmeMultiStateBooleanList extends ReadmeAttribute{
  private static final long serialVersionUID = -4378250031958139901L;
  private static final String NOT_DEFINED = "ND";
   public static final String DB_TYPE = "M";

  public ReadmeMultiStateBooleanList(InstrumentConstraintConfig readmeConfig){
    super(readmeConfig);
  }

  public String verify()
  {
    String value = getValue();
    InstrumentConstraintMetaData meta = getReadmeConfig().getMetaData();
    String[] allowedValues = meta.getAllowedValues();
    boolean found = false;
    // This is false when a compulsory value is missing or equals "ND".
    if(!isCompulsory())
      return "Not Defined";
    else
    {
      // An optional config gives OK for any value, including one outside the allowed list.
      if(getReadmeConfig().isCompulsory())
      {
          for(int i=0;i<allowedValues.length;i++)
          {
            // The comparison is exact and case-sensitive.
            if(allowedValues[i].equals(value))
            {
              found = true;
              break;
            }
          }

          if(!found)
            return "INVALID";
          else
            return "OK";
      }
      else
        return "OK";
    }
  }

  public Object getRawValue(){
    return (Object)getValue();
  }

    /**
     * Returns false only when a compulsory value is missing or not defined.
     */
    public boolean isCompulsory()
    {
        InstrumentConstraintConfig conf = getReadmeConfig();
        String value = getValue();
        if(conf.isCompulsory())
        {

            if(!hasValue() || value.equals(NOT_DEFINED))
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

  public static String getDBType(){
    return DB_TYPE;
  }

    public String getToolTipText()
    {
      InstrumentConstraintConfig conf = getReadmeConfig();
    return conf.getToolTip();
    }

}
