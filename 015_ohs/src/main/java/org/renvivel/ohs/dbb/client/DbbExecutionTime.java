package org.renvivel.ohs.dbb.client;

import org.renvivel.ohs.utilities.Convert;

/**
    DbbExecutionTime class.  
        The DbbExecutionTime class extends the Coordinate class.
        It works to implement the methods declared in DbbDataType
         according to the needs of the DbbExecutionTime data.  
    <p>
*/

public class DbbExecutionTime extends Coordinate 
{
    /**
     * The public no-argument constructor lets Class.newInstance build this type, as
     * DbbDataTypeRenderer does.
     */
    public DbbExecutionTime() 
    {
    	super();	
    }

/**
    Conversion function to translate an integer from the database into a human-readable string
    in hours, minutes, and seconds.
    
    @see DbbDataType
    @see org.renvivel.ohs.utilities.Convert

    @param      s   a generic Object holding an integer that represents the Execution Time in seconds.
*/

    public String fromDatabaseData( Object s )
    {
	// The value must be an Integer count of seconds. For example, 3661 seconds is 1 hour, 1 minute
	// and 1 second.
	return Convert.secToHHMMSS( s == null ? 0 : ((Integer)s).intValue() );
    }


/**
    Conversion function to take the value from a pleasant-to-read string and
    transform it into an integer that can then be stored in the database.  The
    method returns an object so that it fits into the same prototype as all of the
    interface methods.
    
    @see DbbDataType
    @see org.renvivel.ohs.utilities.Convert

    @param      s    a string representing hours, minutes, and seconds.  
*/

    public Object toDatabaseData( String s )
    {
	int returnint = Convert.HHMMSSToSec( s );
	// Every conversion also prints its result to standard output.
	System.out.println("p2pp.dbb.DbbExecutionTime.toDatabaseData: " + returnint);
	return new Integer( returnint );
    }

}
