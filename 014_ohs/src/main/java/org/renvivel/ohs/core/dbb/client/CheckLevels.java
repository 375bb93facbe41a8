package org.renvivel.ohs.core.dbb.client;

/**
 * Interface that defines constants used to indicate a specific check level which
 * determines how data will be redisplayed in the gui after a check method is
 * invoked on a data type object. There is no way to enforce their use but they
 * provide a generic way to indicate a particular class or instance of the data
 * object has used in the DbbQueryTableModel as well as for external comunications
 * between the gui and the dbb server operations
 */
public interface CheckLevels {

    /**
     * No need to check data, display as you wish.
     */
    public static final int NOCHECK = -1;

    /**
     * Basic check that the contents are alpha numeric and a sensible length for
     * the specific data.
     */
    public static final int CRITICALCHECK = 0;
    
    /**
     * WARNINGCHECK and SILENTCHECK carry no behavior here; only their distinct values matter to
     * code that compares against them.
     */
    public static final int WARNINGCHECK = 1;

    public static final int SILENTCHECK = 2;

}

// Mode dans Emacs
// Local Variables:
// mode: java
// c-basic-offset: 4
// fill-column: 76
// End:
