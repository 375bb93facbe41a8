package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

/**
 * Represents a target as presented to the script environment.
 * 
 */

public interface TargetAPI {

    /**
     * Name and id come back as strings, whatever their type in the domain object.
     */
    public String getName();
    
    public String getId();

    /**
     * Right ascension as a formatted string.
     * 
     * @return the RA.
     */
    public String getRightAscension();

    /**
     * 
     * Declination as a formatted string.
     * 
     * @return the declination.
     */
    public String getDeclination();

    /**
     * Equinox.
     * 
     * @return the equinox.
     */
    public String getEquinox();

    /**
     * Epoch.
     * 
     * @return the epoch.
     */
    public String getEpoch();

    /**
     * Proper motion in ra.
     * 
     * @return the proper motion in ra.
     */
    public String getPropRA();

    /**
     * Proper motion in dec.
     * 
     * @return the proper motion in dec.
     */
    public String getPropDec();

    /**
     * Difference in ra.
     * 
     * @return the difference in ra.
     */
    public String getDiffRA();

    /**
     * Difference in dec.
     * 
     * @return the difference in dec.
     */
    public String getDiffDec();

}
