package org.renvivel.ohs.scripting;

/**
 * Read-only view of a target for scripts. Every value is a string, and coordinates are
 * sexagesimal.
 */
public interface TargetAPI {
    /**
     * Gets the name of the target.
     * @return the target name
     */
    public String getName();
    
    /**
     * Gets the persistence ID of the target.
     * @return the ID of the target object
     */
    public String getId();

    /**
     * Gets the right ascension of the target in sexagesimal format.
     * @return the right ascension in the for <em>HH:mm:ss.ssss</em>
     */    
    public String getRightAscension();

    /**
     * Gets the declination of the target in sexagesimal format.
     * @return the declination in the for <em>DD:mm:ss.ss</em>
     * Positive values are considered to be to the North
     *        Negative values are considered to be in the South
     */
    public String getDeclination();

    /**
     * Gets the equinox of the target positions
     * @return the equinox as a string
     */
    public String getEquinox();
    
    /**
     * Gets the epoch of the target
     * @return the epoch as a string
     */
    public String getEpoch();
    
    /**
     * the proper motion in RA
     * @return the proper motion in RA
     */
    public String getPropRA();

    /**
     * Gets the proper motion in declination of the target.
     */
    public String getPropDec();
    
    /**
     * Gets the differential proper motion in RA of the target.
     */
    public String getDiffRA();
    
    /**
     * Gets the differential proper motion in declination of the target.
     */
    public String getDiffDec();

}
