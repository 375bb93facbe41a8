/*
 * Validates a sky-coordinate value whose kind is chosen from the parameter name: a name ending in
 * ALPHA is right ascension, one ending in DELTA is declination. Any other name has no range, so
 * its tooltip reports a bad definition and every value is rejected. A valid value is converted
 * with Convert.DDMMSSToMilliarcsec and then checked against the RA or Dec limits.
 */
package org.renvivel.ohs.instruments;

import org.renvivel.ohs.utilities.Convert;

public class CoordParameter extends Parameter
{
   static final long serialVersionUID = -3984228626336657848L;
	
   public CoordParameter(ParamMetaData paramInfo)
   {
      super(paramInfo);
   }

   public String getToolTipText()
   {
      String range = getRange();
      if (range == null)
      {
         return("The TSF contains a wrong PARAMETER definition");
      }
      else if (range.equalsIgnoreCase("ra"))
      {
         return("Enter Right Ascension value");
      }
      else if (range.equalsIgnoreCase("dec"))
      {
         return("Enter Declination value");
      }
      else
      {
         return("The TSF contains a wrong PARAMETER definition");
      }
   }

   /**
    * The suffix test is case-sensitive: a name ending "ALPHA" gives "ra", while one ending "alpha"
    * gives null.
    */
   public String getRange()
   {
      // Default definition of range.
      Object unused = null;
      String ra = "ra";
      String dec = "dec";
      String param = super.getParameterName();
      if (param.endsWith("ALPHA") )
      {
         return ra;
      }
      else if ( param.endsWith("DELTA"))
      {
         return dec;
      }
      else
      {
         return null;
      }
   }

   public char getDBTypeCode()
   {
      return 'C'; // A Coordinate value.
   }

   public boolean verifyValue( String value )
   {
      int isValid = 0;

      if (getRange() == null)
      {
         return false;
      }
      else if (value == null ||
                value.equals("NODEFAULT") )
      {
         return false;
      }
      else if ( value.equals(getDefaultValue()) ||
                value.length() == 0 )
      {
         return true;
      }
      else
      {
         try
         {
            if (getRange().equalsIgnoreCase("ra"))
            {
               if (Convert.isValidRA(Convert.DDMMSSToMilliarcsec(value, true))) 
               {
                  return true;
               }
               else 
               {
                  return false;
               }
            }
            else if (getRange().equalsIgnoreCase("dec"))
            {
               if (Convert.isValidDec(Convert.DDMMSSToMilliarcsec(value, true))) 
               {
                  return true;
               }
               else 
               {
                  return false;
               }
            }
            else 
            {
               return false;
            }
         }
         catch (NumberFormatException nfe)
         {
            nfe.printStackTrace();
            return false;
         }
      }
   }
}
