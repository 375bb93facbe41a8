package org.renvivel.ohs.core.dbb.client;

/**
 * Sidereal time, held as seconds in the database and as a string in the GUI.
 */
public class DbbSiderealTime implements DbbDataType
{

    private static final long serialVersionUID = 1l;

    public final static int ST_LENGTH = 6;
   
    public DbbSiderealTime()
    {
       super();
                
    }
    
    /**
     * Returns an ISO representation for the number of seconds read from
     * the database.
     * 
     * @param obj
     */
    public String fromDatabaseData(Object obj)
    {
        // The database value must be an Integer; any other type throws ClassCastException.
        long seconds = ((Integer)obj).longValue();
        String ret = 
            org.renvivel.ohs.core.utilities.Convert.longToISODate(seconds);        
        return ret;
    }
    
    /**
     * Returns an Object that can be stored in the database.
     * For example it can take the iso time 6:14:22 AM and converts it
     * to an object e.g. a java long as number of seconds.
     * Unparsable values are stored as 0.
     * 
     */
    public Object toDatabaseData(String value) 
    {
        long ret;
        try
        {
            ret = 
                org.renvivel.ohs.core.utilities.Convert.convertHHMMTOSeconds(value);
        }
        catch (NumberFormatException e)
        {
            ret = 0;
        }   
return new Long (ret);
}    

    /**
     * The gui represents date fields always as ISODate e.g. as Strings.
     */
    public Class getDataType ()
    {
        return java.lang.String.class;
    }
    
    public int getDataTypeLength()
    {
        // Field length reported for the GUI representation, 6 characters.
        return ST_LENGTH;
    }

    /**
     * The class used by the database e.g. in the Dbb Tree.
     */
    public Class getDatabaseType()
    {
        return java.lang.Integer.class;
    }


}
