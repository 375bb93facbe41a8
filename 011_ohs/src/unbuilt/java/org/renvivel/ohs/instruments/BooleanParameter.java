/*
 * Accepts only the strings "T" and "F" as values, reports database type code 'b', and gives a
 * tooltip that offers to set or unset the named parameter.
 */
package org.renvivel.ohs.instruments;

public class BooleanParameter extends Parameter
{
   static final long serialVersionUID = -1353698877273331851L;
	
   public BooleanParameter(ParamMetaData paramInfo)
   {
      super(paramInfo);
   }

   public String getToolTipText()
   {
      return "Set/Unset " + getParameterName();
   }
	
   public char getDBTypeCode()
   {
      return 'b';
   }

   public boolean verifyValue( String value )
   {
      // The match is case-sensitive, so "t" fails; null and empty strings fail too.
      if (  value != null && 
            value.length() > 0  &&
            ( (value.equals("T")) || value.equals("F") ) )
      {
         return true;
      }
      else
      {
         return false;
      }
   }
}
