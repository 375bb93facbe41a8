/*
 * Scales values by 15 around DbaseAngle: reading divides before formatting, writing multiplies
 * after parsing. Division truncates, so a stored 44 shows as 2 and saves back as 30.
 */
package org.renvivel.ohs.core.dbb.client;

public class DbaseRA extends DbaseAngle
{
    public String fromDatabaseData( Object dbversion )
    {
        if ( dbversion == null )
            return super.fromDatabaseData( new Integer( 0 ) );
        int ivalue =  ((Integer) dbversion).intValue();
        ivalue /= 15;
        return super.fromDatabaseData( new Integer( ivalue ) );
    }
    public Object toDatabaseData(String usrversion )
    {
        int ivalue =  ((Integer)super.toDatabaseData( usrversion )).intValue();
        return new Integer( ivalue * 15 ); 

    }
}
