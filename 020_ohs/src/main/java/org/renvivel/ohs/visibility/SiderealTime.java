package org.renvivel.ohs.visibility;

/**
    Class to compute the
    siderealtime from a given JulianDate.
    
    This class calls the native method for SLALIB: 
    gmsta

 */

public class SiderealTime extends JNIWrapper
{
    /** This method calculates the sideral time on Greenwich given the Julian date, in double,
        @param jDate  the Julian date
        @return the sideral time
    */
    public static double getST(double jDate)
    {
        // Modified Julian Date, passed to gmsta split into two parts
        double UT1 = jDate - 2400000.5;
        double ut = UT1 - Math.floor(jDate);
        // Whatever the split, the two arguments add up to UT1 as computed above.
        double st = jnislaGmsta(UT1 - ut, ut);
        return st;
    }
}
