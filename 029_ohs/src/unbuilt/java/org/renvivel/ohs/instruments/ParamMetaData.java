/*
 * Holds the descriptive attributes of one parameter, from its name, type, range and default to its
 * label, help text, flags and value, and answers display and keyword-prefix questions from them.
 * Parameter objects are built from an instance and read their range, default, label and flags
 * through it. validParamKeyword checks a keyword against the
 * TemplateSignatureConstants.firstKeywords table.
 */
package org.renvivel.ohs.instruments;

import java.io.Serializable;

/** Class encapsulating the attributes of the general Parameter.
  */
  
public class ParamMetaData implements Serializable
{
    static final long serialVersionUID = -6384701931650553429L;
    private String parameterName_;
    private String type_;
    private String range_;
    private String defaultValue_;
    private String label_;
    private String miniHelp_;
    
    private boolean isFixed_;
    private boolean hide_;
    private boolean hasHiddenKeyword_;
    /**
     * Parameter's deserialisation falls back to this value when its own value is null.
     */
    private String value_;
    /**
     * Keywords longer than three characters must be a known three-character prefix plus an
     * integer, e.g. ABC12 splits into ABC and 12; keywords of up to three characters are looked up
     * whole. The table maps keys to Boolean, and a missing key gives false.
     */
    public static boolean validParamKeyword(String keyword)
    {
        String probablyNumericPart = null;
        boolean fValid = false;

        if (keyword == null || keyword.length() <= 0)
            return false;

        if (keyword.length() > 3)
        {
            probablyNumericPart = keyword.substring(3,keyword.length());

            try
            {
                 // Only the parse matters here; a non-integer tail, as in ABCx, rejects the
                 // keyword before any lookup.
                 new Integer(probablyNumericPart);
            }
            catch (NumberFormatException ex)
            { return false; }

            String prefix = keyword.substring(0, 3);
              
            if (TemplateSignatureConstants.firstKeywords.containsKey(prefix))
                fValid = ((Boolean)TemplateSignatureConstants.firstKeywords.get(prefix)).booleanValue();
            else
                fValid = false;
        }
        else
        {
            if (TemplateSignatureConstants.firstKeywords.containsKey(keyword))
               fValid = ((Boolean)TemplateSignatureConstants.firstKeywords.get(keyword)).booleanValue();
            else
               fValid = false;
        }
          
        return fValid;
    }
    
    /** Determines if the parameter should be displayed or not.
     *  This requires knowledge of a few parameter names.
     */

    public boolean isDisplay()
    {
        if (isHidden()) return false;
         
        // isFixed is tested inside the loop, so a fixed parameter is hidden only while
        // ExclParameter.tgParam has at least one entry.
        for (int i = 0; i < ExclParameter.tgParam.length; i++)
        {
            if (getParameterName().equals(ExclParameter.tgParam[i]) || isFixed())
                return false;
        }
        
        return true;
    }
  
    /**
     * Returns true when s occurs anywhere in the parameter name, e.g. WIN in DET1.WIN.STARTX.
     */
    public boolean samePrefix(String s)
    {
        if (parameterName_.indexOf(s) != -1)
            return true;
      
        // Once s is not found, the name must contain a dot, since substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        String s1 = parameterName_.substring(0, parameterName_.indexOf("."));
      
        // Parameter.validParamKeyword delegates back to the static method above.
        if (Parameter.validParamKeyword(s1) 
        && parameterName_.substring(s1.length(),parameterName_.length())
                    .indexOf(s) != -1)
            return true;
      
        return false;
    }
    
    /** Sets boolean flag indicating that the parameter has a
     *  keyword that is hidden.
    **/

    public void setHiddenKeyword(boolean flag)
    {
        hasHiddenKeyword_ = flag;
    }

    public boolean hasHiddenKeyword()
    {
        return hasHiddenKeyword_;
    }

    public String getParameterName() { return parameterName_; }
    public String getType() { return type_; }
    public String getRange() { return range_; }
    public String getDefaultValue() { return defaultValue_; }
    public String getLabel() { return label_; }
    public String getMiniHelp() { return miniHelp_; }
    public boolean isFixed() { return isFixed_; }
    public String getValue() { return value_; }
    
    public void setHidden(boolean flag) { hide_ = flag; }
    public boolean isHidden() { return hide_; }
    public void setType(String string) { type_ = string; }
    public void setRange(String string) { range_ = string; }
    public void setDefault(String string) { defaultValue_ = string; }
    public void setValue(String string) { value_ = string; }
    public void setLabel(String string) { label_ = string; }
    public void setMiniHelp(String string) { miniHelp_ = string; }
    public void setFixed(boolean flag) { isFixed_ = flag; }
    
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Class Parameter\n");
        buffer.append("Parameter Name=" + getParameterName() + '\n');
        buffer.append("Range  =" + getRange() + '\n');
        buffer.append("Default Value=" + getDefaultValue() + '\n');
        buffer.append("Value=" + value_ + '\n');
        buffer.append("Label =" + getLabel() + '\n');
        buffer.append("Label =" + getType() + '\n');
        buffer.append("Minihelp =" + getMiniHelp() + '\n');
        return buffer.toString();
    }
    
    private final void initFields()
    {
        hide_ = false;
        hasHiddenKeyword_ = false;
    }

    /**
     * Every attribute except the name and the flags starts null until its setter runs; Parameter's
     * constructor copies getValue once, so a value set here later does not reach an existing
     * Parameter.
     */
    public ParamMetaData(String name)
    {
        initFields();
        parameterName_  = name;
        isFixed_        = false;
    }
}
