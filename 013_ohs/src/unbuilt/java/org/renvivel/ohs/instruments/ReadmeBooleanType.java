/*
 * Holds a yes/no readme attribute stored as the text "true" or "false". Display and raw values
 * treat only the exact text "false" as no, while verify accepts only the two exact strings.
 */
package org.renvivel.ohs.instruments;

public class ReadmeBooleanType extends ReadmeAttribute{
  private static final long serialVersionUID = -4378250031958139901L;
  public static final String DB_TYPE = "B";

  public ReadmeBooleanType(InstrumentConstraintConfig readmeConfig){
    super(readmeConfig);
  }

public String getDisplayValue() {

  // The check is case-sensitive, so "False" or any other text shows YES.
  if(getValue().equals("false"))
    return "NO";
  else return "YES";
  }

  public Object getRawValue(){
    if(getValue().equals("false"))
      return Boolean.FALSE;
    else return Boolean.TRUE;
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
        // This is false only for a missing compulsory value.
        if(!isCompulsory())
            return "Not Defined";
        else
        {
            // "TRUE" or "yes" give INVALID even though getDisplayValue would show YES for them.
            if(value.equals("false") || value.equals("true"))
                return "OK";
            else
                return "INVALID";
        }
    }
    public String getToolTipText()
    {
        StringBuffer toolTip = new StringBuffer();

                toolTip.append("Select/Deselect");
        return toolTip.toString();
    }

  public static String getDBType(){
    return DB_TYPE;
  }
}
