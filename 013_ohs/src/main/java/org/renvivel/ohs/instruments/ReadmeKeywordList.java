/*
 * Holds a multi-choice readme attribute stored as one colon-separated string, such as "a:b".
 * getValueAsArray splits that string, and verify requires every piece to appear in the metadata's
 * allowed values. getToolTipText joins the allowed values with the same separator, so the hint
 * matches the stored format.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

public class ReadmeKeywordList extends ReadmeAttribute{
  private static final long serialVersionUID = -4378250031958131801L;
  public static final String DB_TYPE = "K";

  public ReadmeKeywordList(InstrumentConstraintConfig readmeConfig){
    super(readmeConfig);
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

  public Object getRawValue(){
    return (Object)getValue();
  }

  /**
   * Splits the value on ":". StringTokenizer drops empty pieces, so "a::b:" gives {"a","b"}, and a
   * missing value gives an empty array rather than null.
   */
  public String[] getValueAsArray()
  {
      if(hasValue())
      {
           StringTokenizer tok = new StringTokenizer(getValue(),":");
          String[] strArray = new String[tok.countTokens()];
          int i=0;
          while(tok.hasMoreTokens())
          {
              strArray[i] = tok.nextToken();
              i++;
          }
          return strArray;
      }
      else
      {
          String[] strArray = new String[0];
          return strArray;
          
      }
  }
    
  public String verify()
  {
          String value = getValue();
          InstrumentConstraintMetaData meta = getReadmeConfig().getMetaData();
          String[] allowedValues = meta.getAllowedValues();
          boolean found = false;
          // This is false only for a missing compulsory value.
          if(!isCompulsory())
              return "Not Defined";
          else
          {
              // An empty array skips the loop, so a missing optional value gives OK.
              String[] strArray = getValueAsArray();
              for(int i=0;i<strArray.length;i++)
              {
                  // The flag is reset for each piece so that a match for an earlier piece cannot
                  // carry over; the first piece not in the list returns INVALID at once.
                  found = false;
                 for(int j=0;j<allowedValues.length;j++)
                 {
                     if(strArray[i].equals(allowedValues[j]))
                     {
                         found = true;
                         break;
                     }
                 }
                 if(!found)
                     return "INVALID";
              }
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
        InstrumentConstraintMetaData meta = getReadmeConfig().getMetaData();
        String[] allowedValues = meta.getAllowedValues();
        StringBuffer buf = new StringBuffer();
        for(int i=0;i<allowedValues.length;i++)
        {
            buf.append(allowedValues[i]);
            // Adds the separator after every entry except the last, so {"x","y","z"} becomes
            // "x:y:z".
            if(i>=0 && i<allowedValues.length-1)
                buf.append(":");
        }
        buf.toString();
        toolTip.append("Enter value from list:- ");
        toolTip.append(buf.toString());
        return toolTip.toString();
    }

}
