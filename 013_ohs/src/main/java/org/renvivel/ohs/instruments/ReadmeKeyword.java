/*
 * Holds a single-choice readme attribute whose value must equal one entry of the metadata's
 * allowed-values list. verify checks for a missing compulsory value first and then scans that
 * list.
 */
package org.renvivel.ohs.instruments;

public class ReadmeKeyword extends ReadmeAttribute{
  public static final String DB_TYPE = "S";
  private static final long serialVersionUID = -4378250031968177701L;
  public ReadmeKeyword(InstrumentConstraintConfig readmeConfig){
    super(readmeConfig);
  }
  public Object getRawValue(){
    return (Object)getValue();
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
        InstrumentConstraintMetaData meta = getReadmeConfig().getMetaData();
        String[] allowedValues = meta.getAllowedValues();
        boolean found = false;
        // This is false only for a missing compulsory value, so an optional value, even a missing
        // one, still goes through the allowed-values scan below.
        if(!isCompulsory())
            return "Not Defined";
        else
        {
          for(int i=0;i<allowedValues.length;i++)
          {
            // The comparison is exact and case-sensitive: with allowed values "Red" and "Blue",
            // the value "red" gives INVALID.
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
    }

    public String getToolTipText()
    {
        StringBuffer toolTip = new StringBuffer();

                toolTip.append("Select item from list");
        return toolTip.toString();
    }
  public static String getDBType(){
    return DB_TYPE;
  }

}
