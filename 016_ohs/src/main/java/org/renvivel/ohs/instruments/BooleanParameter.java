/*
 * A Parameter subtype for boolean values that accepts only the exact strings "T" and "F" and
 * reports the type code 'b'.
 */
package org.renvivel.ohs.instruments;

public class BooleanParameter extends Parameter {

	static final long serialVersionUID = -1353698877273331851L;

	public BooleanParameter(ParamMetaData pMeta)
	{  	
		super(pMeta);
	}

    @Override
    public String getToolTipText()
    {      
        return "Set/Unset " + getParameterName();
    }

    @Override
    public char getDBTypeCode()
    {
      return "b".charAt(0); 
    }
	
	  @Override
    public boolean verifyValue(String value)
    {
	    // A null or empty value fails, and the match is case-sensitive, so "t", "true" or "1" are
	    // rejected.
	    if ((value != null) && (value.length() > 0)) 
        {   	     	  
      if ( !(value.equals("T") || value.equals("F")) )
      {
        return false;
      }
      else
      {   
          return true;
      }     
        } 
        else 
        {
            return false;
        }
    }
}
