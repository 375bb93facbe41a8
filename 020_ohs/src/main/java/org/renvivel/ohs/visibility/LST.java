/*
 * Gets Greenwich mean sidereal time natively from a Julian Date, passed as two parts summing to
 * its MJD.
 */
package org.renvivel.ohs.visibility;

public class LST extends JNIWrapper {
    
    public double getLST(double jDate) {
        
        double lst = jDate - 2400000.50 ;
        double lstFrac = lst - Math.floor(jDate);
        lst = lst - lstFrac;
        return jnislaGmsta(lst ,lstFrac);
    }
}
