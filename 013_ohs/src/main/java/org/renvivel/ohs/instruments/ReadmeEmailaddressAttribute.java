package org.renvivel.ohs.instruments;

import org.apache.commons.validator.EmailValidator;

/**
 * Email attribute. It shares database code "T" with text attributes.
 */
public class ReadmeEmailaddressAttribute extends ReadmeAttribute{
  private static final long serialVersionUID = -4378250031958100901L;
  public static final String DB_TYPE = "T";

  public ReadmeEmailaddressAttribute(InstrumentConstraintConfig readmeConfig){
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

    /**
     * A missing compulsory value gives "Not Defined" and a missing optional one "OK". Any other
     * value must pass Commons Validator's EmailValidator to be OK.
     */
    public String verify()
    {
        if(!isCompulsory())
            return "Not Defined";
        else if(!hasValue())
            return "OK";
        else
        {
            String email = getValue();
           if (EmailValidator.getInstance().isValid(email))
             return "OK";
           else
             return "INVALID";
        }
    }
  public static String getDBType(){
    return DB_TYPE;
  }

    public String getToolTipText()
    {
        StringBuffer toolTip = new StringBuffer();

                toolTip.append("Enter e-mail address");
        return toolTip.toString();
    }

}
