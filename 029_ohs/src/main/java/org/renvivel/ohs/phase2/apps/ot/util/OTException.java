/*
 * Checked exception that carries a message and an int type code; the code stays 0 unless the
 * two-argument constructor sets it.
 */
package org.renvivel.ohs.phase2.apps.ot.util;

public class OTException extends Exception {
    private int type = 0;

    
    public OTException() {
    }

    
    public OTException(String string) {
        super(string);
    }

    
    public final int getType() {
        return type;
    }

    
    public OTException(String string, int i) {
        super(string);
        type = i;
    }
}
