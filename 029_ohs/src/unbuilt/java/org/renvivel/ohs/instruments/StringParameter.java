package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

/** Class to manage parameters with string values.
  */
  
public class StringParameter extends Parameter
{
    static final long serialVersionUID = 6422239514628897650L;
    public char getDBTypeCode() { return 'S'; }
   
   public String getToolTipText()
   {
        String range = getRange();
        if (range == null || range.length() <= 0)
            return "Enter a string";
        
        // The raw range string itself serves as the hint.
        return range;
   }

   /** Checks that the specified value falls within the range or is
     *  equal to default setting. If range is not set, any value other
     *  than NODEFAULT is accepted.
     *  @param newValue - new (not adjusted) value returned from Parameter Setup form.
     *  @return true, on success.
     */

    public boolean verifyValue(String newValue)
    {
        String     pre_string = "";
        String     post_string = "";

        String defaultValue = getDefaultValue();

        // newValue must be non-null; null throws NullPointerException here.
        if (newValue.equals("NODEFAULT"))
            return false;

        // The default value is accepted whatever the range says.
        if (newValue.equals(defaultValue))
            return true;
            
        String range = getRange();
        if (range == null || range.length() == 0 ) return true;

        StringTokenizer st = new StringTokenizer(range, " ");
        
        while (st.hasMoreElements())
        {
            String s = st.nextToken();
            // Splits at the first dash. Numeric bounds are compared as numbers, both included;
            // other bounds as a lexicographic range that excludes both ends.
            // E.g. "A-M" accepts "B" or "Cat" and rejects "A" and "M". The whole token "A-M"
            // itself still matches through the equality test below.
            int index_dash = s.indexOf('-');
            if (index_dash != -1)
            {
                pre_string = s.substring(0, index_dash);
                post_string = s.substring(index_dash + 1, s.length());
                try
                {
                    double number = Double.parseDouble(newValue);
                    if (number >= Double.parseDouble(pre_string)
                        && number <= Double.parseDouble(post_string))
                        return true;
                }
                catch (NumberFormatException e)
                {
                    if (newValue.compareTo(pre_string) > 0 
                        && newValue.compareTo(post_string) < 0)
                        return true;
                }
            }
            
            if (s.equals(newValue))
                return true;

        } // while
        return false;
    }
    public StringParameter(ParamMetaData pMeta)
    {
        super(pMeta);
    }
}
