package org.renvivel.dpmkspace;

/**
 * The enum for type of file to scan.
 * 
 */
public enum FileType {
    /**
     * FITS file.
     */
    FITS,
    /**
     * OTHer than FITS file.
     */
    OTH,
    /**
     * ALL files (FITS + OTHer).
     */
    ALL;
}
