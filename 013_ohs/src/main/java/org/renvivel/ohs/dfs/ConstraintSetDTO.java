package org.renvivel.ohs.dfs;

/**
 * Data transfer object holding the conditions of a constraint set.
 *
 */
public class ConstraintSetDTO {
    
    private float airmass_=5.0f;
    private float fractionalLunarIllumination_=1.0f;
    private int moonAngularDistance_=30;
    private float seeing_=2.0f;
    /**
     * The static array is initialised at class load, so it is ready for this instance field
     * despite being declared later.
     */
    private String skyTransparency_=validSkyTransparency_[0];
    
    private int count;
   
    // the values visible in a view.
    private static final String[] validSkyTransparency_ = {
        "Photometric" ,
        "Clear",
        "Variable, thin cirrus",
        "Variable, thick cirrus"
    };
    
    // the values which take up less space on the database.
    private static final String[] skyTransparencyDbRange = {
        "1PHO",
        "2CLR",
        "3THN",
        "4THK"
    };
    
    /**
     * return an array of valid sky transparency values
     */
    public static String[] getValidSkyTransparency() {
        // A copy is returned so the private array cannot be modified through the result.
        String[] valid = new String[validSkyTransparency_.length];
        System.arraycopy(validSkyTransparency_,0,valid,0,valid.length);
        return valid;
    }
    
    /**
     * return an array of sky transparency values as stored in the database range.
     * this array is not identical to validSkyTransparency_.
     */
    public static String [] getDbSkyTransparency() {
        String[] valid = new String[skyTransparencyDbRange.length];
        System.arraycopy(skyTransparencyDbRange,0,valid,0,valid.length);
        return valid;
    }
    
    
    /**
     * convert a dbstring .skyTransparency to a view version.
     * @param dbValue the database string
     * @return the equivalent viewable string.  Returns null if there is no equivalent value.
     */
    public static String fromDbSkyTransparency(String dbValue) {
        // The two private arrays are parallel and must keep the same order. For example, "1PHO" at
        // index 0 maps to "Photometric" at index 0.
        for (int i=0; i < skyTransparencyDbRange.length;i++) {
            if (skyTransparencyDbRange[i].equals(dbValue)) {
                return validSkyTransparency_[i];
            }
        }
        return null;
    }
    
    /**
     * convert a view skyTransparency to a dbstring version.
     * @param viewValue the viewable string
     * @return the equivalent database versionstring.  Returns null if there is no equivalent value.
     */
    public String toDbSkyTransparency(String viewValue) {
        // A null or unknown view string gives null. This method uses only static data, yet it is
        // declared on the instance.
        for (int i=0; i < validSkyTransparency_.length;i++) {
            if (validSkyTransparency_[i].equals(viewValue)) {
                return skyTransparencyDbRange[i];
            }
        }
        return null;
    }
    
    /**
     *   Get the airmass..
     *
     *   @return        the airmass value
     */
    public float getAirmass() {
        return (airmass_);
    }
    
    /**
     *   Get the fractional lunar illumination.
     *
     *   @return        the fractional lunar illumination
     */
    public float getFractionalLunarIllumination() {
        return (fractionalLunarIllumination_);
    }
    
    /**
     *   Get the sky transparency.
     *
     *   @return        the sky transparency.
     */
    public String getSkyTransparency() {
        return  (skyTransparency_);
    }
    
    /**
     *   Get the moon angular distance.
     *
     *   @return        the moon distance.
     */
    public int getMoonAngularDistance() {
        return  (moonAngularDistance_);
    }
    
    /**
     *   Get the seeing.
     *
     *   @return        the seeing.
     */
    public float getSeeing() {
        return  (seeing_);
    }
    
    
    /**
     * These ranges match ConstraintSet, but no change event is fired from this object.
     */
    public void setAirmass(float airmass)  {
        if (airmass< 1.0f || airmass > 5.0f) {
            throw new IllegalArgumentException("airmass not in range 1 to 5");
        }
        airmass_=airmass;
    }
    
    public void setFractionalLunarIllumination(float fractIllum)  {
        if (fractIllum<0.0f || fractIllum > 1.0f) {
            throw new IllegalArgumentException("fractional lunar illumination not in range 0 to 1");
        }
        fractionalLunarIllumination_=fractIllum;
    }
    
    public void setMoonAngularDistance(int moonAngularDistance) {
        if (moonAngularDistance<0 || moonAngularDistance > 180) {
            throw new IllegalArgumentException("moon angular distance not in range 0 to 180");
        }
        moonAngularDistance_=moonAngularDistance;
    }
    
    public void setSeeing(float seeing)    {
        // The float is widened to double, so 0.2f (about 0.2000000030) passes the lower bound.
        if (seeing<0.2 || seeing> 2.0) {
            throw new IllegalArgumentException("seeing/image quality not in range 0.2 to 2.0");
        }
        seeing_=seeing;
    }
    
    /** Set the sky transparency; the value is not checked. */
    public void setSkyTransparency(String skyTransparency) {
        // Unlike ConstraintSet, any string including null is stored, and getSkyTransparency may
        // then return null.
        this.skyTransparency_ = skyTransparency;
    }
    
    /**
     * @return Returns the count.
     */
    public int getCount() {
        return count;
    }
    /**
     * @param count The count to set.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
