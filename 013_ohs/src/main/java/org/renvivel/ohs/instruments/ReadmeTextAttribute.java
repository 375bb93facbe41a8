/*
 * Holds a free-text readme attribute limited to the metadata's maximum length. verify reports a
 * missing compulsory value, otherwise compares the text length with that limit, and the tool tip
 * states the same limit.
 */
package org.renvivel.ohs.instruments;

public class ReadmeTextAttribute extends ReadmeAttribute{
  private static final long serialVersionUID = -4378250031958121801L;
  public static final String DB_TYPE = "T";

  public ReadmeTextAttribute(InstrumentConstraintConfig readmeConfig){
    super(readmeConfig);
  }

  public Object getRawValue(){
    return getValue();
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
        InstrumentConstraintConfig conf = getReadmeConfig();
        InstrumentConstraintMetaData metaData = conf.getMetaData();
        // This is false only when a compulsory value is missing.
        if(!isCompulsory())
            return "Not Defined";
        else
        {
            // Over-long text is flagged, not rejected: with a maximum of 10, a 12-character value
            // gives "DATA TRUNCATED", while exactly 10 characters is OK.
            if(getValue().length()>metaData.getMaxLength())
              return "DATA TRUNCATED";
            else
              return "OK";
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
      toolTip.append("Enter Text Not greater than ");
            // With a maximum of 10 the tip reads "Enter Text Not greater than 10 (characters)".
            toolTip.append(metaData.getMaxLength());
             toolTip.append(" (characters)");
            return toolTip.toString();
    }
}
