package org.renvivel.ohs.dbb.client;

import org.renvivel.ohs.utilities.Convert;

/**
    DbbDeclination class.
        The DbbDeclination class extends the Coordinate class.
        It works to implement the methods declared in DbbDataType according to the needs of the
        declination data: fromDatabaseData() and toDatabaseData().
    
    <p>

*/

public class DbbDeclination extends Coordinate
{


/**
    Conversion function to translate an integer from the database into a human-readable string
    in degrees, minutes, and seconds.
    
    @see DbbDataType
    @see org.renvivel.ohs.utilities.Convert

    @param      s   a generic Object holding an integer that represents the Declination in milliarcseconds.
*/

 public String fromDatabaseData( Object s )
 {

     String sReturn = null;
     // A null value is shown as zero declination without calling the converter.
     if( s == null )
	 sReturn = "00:00:00.0000";
     else {
	 // The value must be an Integer; any other Number type throws ClassCastException here.
	 int iTemp = ((Integer)s).intValue();
	 sReturn = Convert.milliarcsecToDDMMSS( iTemp );
     }     

    return sReturn;
 }


/**
    Conversion function to take the value from a pleasant-to-read string and
    transform it into an integer that can then be stored in the database.  The
    method returns an object so that it fits into the same prototype as all of the
    interface methods.
    
    @see DbbDataType
    @see org.renvivel.ohs.utilities.Convert

    @param      s    a string representing degree, minutes, and seconds.  
*/

 public Object toDatabaseData( String s )
 {
     int iMilliarcsec = 0;
     // A null string is stored as 0, which matches how fromDatabaseData shows null. For scale, one
     // degree is 3,600,000 milliarcseconds.
     if( s != null ) 
	 iMilliarcsec = Convert.DDMMSSToMilliarcsec( s );

    return new Integer( iMilliarcsec );
 }
}
