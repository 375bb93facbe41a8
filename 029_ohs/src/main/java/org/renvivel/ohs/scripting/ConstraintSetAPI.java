/*
 * Declares getters that scripts call to read a constraint set's observing conditions, name,
 * description and id, mostly as strings.
 */
package org.renvivel.ohs.scripting;

/** 
 * Read-only view of a constraint set, as exposed to scripts.
 */

public interface ConstraintSetAPI {
    public String getAirmass();
    
    public String getFractionalLunarIllumination();

    public String getSkyTransparency();
    
    public int getMoonAngularDistance();
    
    public String getSeeing();
    
    public int getTelTemp();
    
    public String getWaterVapour();
    
    /**
     * The Strehl ratio is the only value returned as a float; the other numbers are ints.
     */
    public float getStrehlRatio();
    
    public String getDescription();
    
    public String getName();
    
    public String getId();
}
