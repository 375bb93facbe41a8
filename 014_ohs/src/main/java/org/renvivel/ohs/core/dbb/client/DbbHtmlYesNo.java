/*
 * Maps an integer flag to "Yes" or "No" text and back. fromDatabaseData expects an Integer, and
 * toDatabaseData returns an Integer of 1 or 0.
 */
package org.renvivel.ohs.core.dbb.client;

/**
 * Implements DbbDataType for 0/1 type to Yes/No substitution.
 *
 */
public class DbbHtmlYesNo implements DbbDataType
{
    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_ANGLE_ = "-00:00:00.000";
    public static final String SQL_WILD_CARD = "%";

    public String fromDatabaseData(Object obj)
    {
        String result = "";
        Integer number = (Integer)obj;
        // Only 0 reads as "No"; any other value, such as 2 or -1, shows "Yes".
        if ( number.intValue() == 0 )
	    {
            result = "No";
        }
	    else
	    {
	        result = "Yes";
	    }
        return(result);
    }

    public Object toDatabaseData(String value)
    {
        Integer result = null;
        String text = value;
        // The comparison ignores case, so "YES" or "Yes" gives 1, and any other text, including
        // "no" or "", gives 0.
        text = text.toLowerCase();
        if ( text.equals("yes") )
	    {
	        result = new Integer(1);
	    }
	    else
	    {
	        result = new Integer(0);
	    }
        return((Object)result);
    }

    public Class<String> getDataType()
    {
        return( String.class );
    }

    public Class<String> getDatabaseType()
    {
        return( String.class );
    }

    public int getDataTypeLength()
    {
      // The length comes from DEFAULT_ANGLE_, which is 13 characters.
      return(DEFAULT_ANGLE_.length());
    }
}
