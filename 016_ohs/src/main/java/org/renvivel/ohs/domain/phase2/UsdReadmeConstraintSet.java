/*
 * Holds one set of observing constraints (airmass, lunar illumination fraction, moon distance,
 * seeing and sky transparency) plus a count, as a serializable value. The setters for the four
 * numeric constraints reject values outside fixed ranges with IllegalArgumentException. Both
 * constructors assign fields directly, so those checks do not run there. The allowed transparency
 * labels live in a private static array whose first entry is the default, and callers only ever
 * receive copies of it.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * Describes a phase 2 constraint set for the readme details.
 */

public class UsdReadmeConstraintSet implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Sets the same defaults as the field initializers: airmass 5, illumination 1, moon distance
     * 30, seeing 2 and the first transparency label; count stays 0.
     */
    public UsdReadmeConstraintSet() {
		super();
		airmass = 5; 
		fractionalLunarIllumination = 1; 
		moonAngularDistance =30; 
		seeing = 2; 
		skyTransparency = validSkyTransparency_[0]; 
    }
    
    /**
     * Each boxed argument is unboxed into a primitive field, so each must be non-null; airmass
     * keeps its default of 5 because no argument sets it.
     */
    public UsdReadmeConstraintSet(Float seeing, Integer moonDistance, String skyTransparency, Float fli, Long obcount) {
    	super();
    	this.seeing = seeing;
		this.moonAngularDistance = moonDistance; 
		this.skyTransparency = skyTransparency; 
		this.fractionalLunarIllumination = fli; 
		this.count = obcount;
	}

	/**
	 * Returns a fresh copy, so callers can change the returned array without altering the shared
	 * list.
	 */
	public static String[] getValidSkyTransparency() {
    	String[] valid = new String[ validSkyTransparency_.length];
    	System.arraycopy( validSkyTransparency_, 0, valid, 0, valid.length);
    	return valid;
    }
    
    public float getAirmass() {
        return this.airmass;
    }

    public float getFractionalLunarIllumination() {
        return this.fractionalLunarIllumination;
    }

    public String getSkyTransparency() {
        return this.skyTransparency;
    }

    public int getMoonAngularDistance() {
        return this.moonAngularDistance;
    }

    public float getSeeing() {
        return this.seeing;
    }

    public void setAirmass(float airmass) {
        if ( airmass < 1 || airmass > 5) {
            throw new IllegalArgumentException("airmass not in range 1 to 5");
        }
        this.airmass = airmass;
    }

    public void setFractionalLunarIllumination(float fractIllum) {
        if ( fractIllum < 0 || fractIllum > 1) {
            throw new IllegalArgumentException("fractional lunar illumination"
                    +" not in range 0 to 1");
        }
        this.fractionalLunarIllumination = fractIllum;
    }

    public void setMoonAngularDistance(int moonAngularDistance) {
        if ( moonAngularDistance < 0 || moonAngularDistance > 180) {
            throw new IllegalArgumentException("moon angular distance not "
                    +"in range 0 to 180");
        }
        this.moonAngularDistance = moonAngularDistance;
    }

    public void setSeeing(float seeing) {
        // The float is widened to double for this comparison, so 0.2f (about 0.2000000030 as a
        // double) passes, while 2.1 is rejected.
        if ( seeing < 0.2 || seeing > 2.0) {
            throw new IllegalArgumentException("seeing/image quality not in"
                    +" range 0.2 to 2.0");
        }
        this.seeing = seeing;
    }

    public void setSkyTransparency(String skyTransparency) {
        this.skyTransparency = skyTransparency;
    }
    
    /**
     * Set only through the five-argument constructor or setCount; it is 0 otherwise.
     */
    private long count;

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

    private float airmass = 5;
    private float fractionalLunarIllumination = 1;
    private int   moonAngularDistance = 30;
    private float seeing = 2;
    private String skyTransparency = validSkyTransparency_[0];

    /**
     * Static, so it is initialized before any instance exists; its first element supplies the
     * default transparency.
     */
    private static final String[] validSkyTransparency_ = {
        "Photometric",
        "Clear",
        "Variable, thin cirrus",
        "Variable, thick cirrus",
    };
}
