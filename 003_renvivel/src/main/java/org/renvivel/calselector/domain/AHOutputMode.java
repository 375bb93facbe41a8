package org.renvivel.calselector.domain;

/**
 * AssociationsHandler output mode.
 * 
 */
public enum AHOutputMode {

    /**
     * Save association generated to the DBMS.
     */
    DB,
    /**
     * Save association generated to files.
     */
    FILE,
    /**
     * Both options above.
     */
    DB_FILE
}
