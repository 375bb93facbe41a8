/*
 * A Parameter for sky coordinates whose kind comes from the parameter name: a name ending in ALPHA
 * is "ra", one ending in DELTA is "dec", anything else has no range. That range selects the
 * tooltip text and the check used in verifyValue, which parses the value through Convert into
 * milliarcseconds and tests it with Convert.isValidRA or Convert.isValidDec.
 */
package org.renvivel.ohs.instruments;

import org.renvivel.ohs.core.utilities.Convert;

public class CoordParameter extends Parameter {

	static final long serialVersionUID = -3984228626336657848L;

	public CoordParameter(ParamMetaData pMeta)
	{  	
		super(pMeta);
	}

  @Override
  public String getToolTipText()
  {
  	
    String range=getRange();
     
    // A null range means the name has neither suffix.
    if ( range == null )
        return "The TSF contains a wrong PARAMETER definition";
    else if (range.equalsIgnoreCase("ra"))
        return "Enter Right Ascension value";
    else if (range.equalsIgnoreCase("dec"))
        return "Enter Declination value";
    else 
        return "The TSF contains a wrong PARAMETER definition";
  }

  @Override
  public String getRange()
  {
	String parameterName=null;
  	String ra="ra";
  	String dec="dec";
  	
    parameterName=super.getParameterName();

  		
    // endsWith is case-sensitive, so "OBJ.ALPHA" gives "ra" while "obj.alpha" gives null; a null
    // parameter name throws NullPointerException here.
    if (parameterName.endsWith("ALPHA"))
        return ra;
    else if ((parameterName.endsWith("DELTA")))
        return dec;
    else
        return null;

  }

  @Override
  public char getDBTypeCode()
  {
    return "C".charAt(0); 
  }
	
  @Override
  public boolean verifyValue(String value)
  {
  	int firstValue=0;
  
    String range=getRange();
    
    if ( range == null )
    {
    	// With no coordinate kind, every value is rejected.
    	return false;

    }
    else if ((value == null) || (value.equals("NODEFAULT"))) 
    {
    	// null and the "NODEFAULT" marker are rejected before the default check, even if the
    	// default is itself "NODEFAULT".
    	return false;
    }  	
    else if ( (value.equals(getDefaultValue())) || (value.length() == 0) )
    {	
    	// A value equal to the default, or an empty string, passes without being parsed or
    	// range-checked.
    	return true;
    }	
    else
 	{
    	try
    	{
    		if (getRange().equalsIgnoreCase("ra"))
    		{
                firstValue = 0;
                try 
                {
                    // A parse failure returns false at once; only a parsed value reaches
                    // Convert.isValidRA.
                    firstValue = Convert.DDMMSSToMilliarcsec(value);
                } 
                catch (IllegalArgumentException iae) 
                {
                    return false;
                } 
                if (!Convert.isValidRA(firstValue)) 
                {
                    return false;

                }
                else
                {
                  return true;
                }
    		}
    		else if (getRange().equalsIgnoreCase("dec"))
    		{
                firstValue = 0;
                try 
                {
                    // Same parsing as the "ra" branch, but the result is checked against the
                    // declination limits.
                    firstValue = Convert.DDMMSSToMilliarcsec(value);
                } 
                catch (IllegalArgumentException iae) 
                {
                    return false;
                } 
    		    /* Checks that the Dec value is within range */
    		    if (!Convert.isValidDec(firstValue)) 
    		    {
    		        return false;
    		    }
    		    else
    		    {
    		      return true;
    		    }
    		}
    		else
    			return false;
    		
    	}
    	catch (NumberFormatException e) 
    	{
            e.printStackTrace();
    		return false;
    	}
    	
 	}
	
	 
  } 
}
