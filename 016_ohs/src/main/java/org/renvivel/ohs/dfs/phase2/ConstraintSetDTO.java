/*
 * Holds one set of OB constraint values with an OB count as a plain data carrier. The
 * five-argument constructor fills it straight from boxed values, while the setters for airmass,
 * lunar illumination, moon distance and seeing throw IllegalArgumentException when outside their
 * ranges. Sky transparency and count are stored unchecked. The static transparency list is
 * initialised before any instance, so the field default can read its first entry.
 */
package org.renvivel.ohs.dfs.phase2;

/**
 * An OB Constraint Set DTO
 */


public class ConstraintSetDTO {
	// Data attributes
    /* Airmass of target. */
    private float airmass = 5f;

    /* Fractional lunar illumination, 0 is a new moon, 1 is a full moon. */
    private float fractionalLunarIllumination = 1f;

    /* Target distance from the moon. */
    private int moonAngularDistance = 30;

    /* Seeing. */
    private float seeing = 2f;

    /* Sky transparency. */
    private String skyTransparency = validSkyTransparency_[0];
	
	// Range for values above
	private static final String[] validSkyTransparency_ = {
	   "Photometric", "Clear", "Variable, thin cirrus", "Variable, thick cirrus"} ;
    
	// Count of OBs
	private long count;
	
	public ConstraintSetDTO ()
	{
		super();
	}
	
	/**
	 * Each argument is unboxed, so a null throws NullPointerException. Values skip the setters'
	 * range checks, so seeing 3.0 is accepted here but rejected by setSeeing; airmass keeps its
	 * default of 5.
	 */
	public ConstraintSetDTO(Float seeing,
	    Integer moonDistance, String skyTransparency,
	    Float fractIllum,
	    Long obcount) {

		this.seeing = seeing.floatValue();
	    this.moonAngularDistance = moonDistance.intValue() ;
	    this.skyTransparency = skyTransparency;
		this.fractionalLunarIllumination =  fractIllum.floatValue(); 
		this.count = obcount.longValue () ;
	}
	
	/**
	 * Returns a fresh copy, so callers cannot change the shared static list.
	 */
	public static String [] getValidSkyTransparency ()
	{

		String [] valid = new String [ validSkyTransparency_.length] ;
		System.arraycopy ( validSkyTransparency_ , 0 , valid ,0 , valid.length ) ;
	   return valid ;
	}

	public float getAirmass() {
		return airmass;
	}

	public float getFractionalLunarIllumination() {
		return fractionalLunarIllumination;
	}

	public String getSkyTransparency() {
		return skyTransparency;
	}

	public int getMoonAngularDistance() {
		return moonAngularDistance;
	}

	public float getSeeing() {
		return seeing;
	}

	public void setAirmass(float airmass) {
		if (( airmass < 1.0f ) || ( airmass > 5.0f )) {
			throw new IllegalArgumentException
			( "airmass not in range 1 to 5" ) ;
		}
		this.airmass = airmass;
	}

	public void setFractionalLunarIllumination(float fractIllum) {
		if (( fractIllum < 0.0f ) || (fractIllum>1.0f)) {
			throw new IllegalArgumentException
			( "fractional lunar illumination not in range 0 to 1" ) ;
		}
		fractionalLunarIllumination = fractIllum;
	}

	public void setMoonAngularDistance(int moonAngularDistance) {
		if (( moonAngularDistance < 0 ) || (moonAngularDistance>180)) {
			throw new IllegalArgumentException
			( "moon angular distance not in range 0 to 180" ) ;
		}
		this.moonAngularDistance = moonAngularDistance;
	}

	public void setSeeing(float seeing) {
		// Bounds are exact with no rounding tolerance: 2.0 passes, 2.00005 is rejected.
		if (( seeing < 0.2 ) || ( seeing > 2.0 )) {
			throw new IllegalArgumentException
			( "seeing/image quality not in range 0.2 to 2.0" ) ;
		}
		this.seeing = seeing;
	}

	/**
	 * Not checked against the valid list; any string, including null, is stored.
	 */
	public void setSkyTransparency(String skyTransparency) {
		this.skyTransparency = skyTransparency;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

}
