package org.renvivel.ohs.dfs;

import org.renvivel.ohs.utilities.TextUtils;

/**
 * Holds a set of parameter intervals for observing conditions that required for an
 * Observation Description.
 */
public class ConstraintSet extends BusinessObject {
	static final long serialVersionUID = -7526074509242804567L;

	/** Set by default to 5, the upper limit of the allowed range. */
	private float airmass_ = 5F;
	/** Set by default to 1, the upper limit of the allowed range. */
	private float fractionalLunarIllumination_ = 1F;
	/**
	 *	Set by default to 30.
	 */
	private int moonAngularDistance_ = 30;
	/**
	 *	Set by default to 2, the largest value allowed.
	 */
	private float seeing_ = 2F;
	/** As obtained from valid values. */
    private String skyTransparency_ = validSkyTransparency_[0];
    /** Temperature in Celsius (i.e. without unit). */
    private int telTemp_ = 0;
	/** As obtained from valid values. */
    private String waterVapour_ = validWaterVapour_[0];
    /** Description field, free text. */
    private String description_;

	/** Valid sky transparency values, as shown to the user. */
    private final static String[] validSkyTransparency_ = {
        "Photometric", "Clear", "Variable, thin cirrus", "Variable, thick cirrus"};
        
    /** Database codes matching validSkyTransparency_ by index. Ensure that both arrays are updated. */
    private final static String[] skyTransparencyDbRange = {
        "1PHO", "2CLR", "3THN", "4THK"};
    
	/** Arrays describing the conditions valid for this entity */
    private static String[] validWaterVapour_ = {"Low", "Median", "Any"};


	/** Default constructor as required for bean compliance. */
	ConstraintSet() {
	}
	
	/** Get a copy of the valid parameter values. The user may
        set the sky transparency only to one of these values.
	*/
	public static String[] getValidSkyTransparency() {
        // Returns a copy, so callers cannot alter the list of valid values.
        String[] copy = new String[validSkyTransparency_.length];
        System.arraycopy(validSkyTransparency_, 0, copy, 0, copy.length);
        return copy;
	}

	/**
	 * Returns a copy of the database codes for the sky transparency values.
	 */
    public static String[] getDbSkyTransparency() {
        String[] copy = new String[skyTransparencyDbRange.length];
        System.arraycopy(skyTransparencyDbRange, 0, copy, 0, copy.length);
        return copy;
    }
    
    /** Inverse of toDbSkyTransparency; returns null for an unknown code. */
    public static String fromDbSkyTransparency(String dbSkyCond) {
        // The two arrays are matched by index, so "2CLR" gives "Clear". Both arrays must keep the
        // same length and order.
        for(int i=0; i<skyTransparencyDbRange.length; i++) {
            if(skyTransparencyDbRange[i].equals(dbSkyCond))
                return validSkyTransparency_[i];
        }
        return null;
    }
    
    /**
     * Matching is exact and case-sensitive; an unlisted value gives null.
     */
    public String toDbSkyTransparency(String validSkyCond) {
        for(int i=0; i<validSkyTransparency_.length; i++) {
            if(validSkyTransparency_[i].equals(validSkyCond))
                return skyTransparencyDbRange[i];
        }
        return null;
    }
    
	public float getAirmass() {
		return airmass_;
	}

	public float getFractionalLunarIllumination() {
		return fractionalLunarIllumination_;
	}

	public String getSkyTransparency() {
		return skyTransparency_;
	}

	public int getMoonAngularDistance() {
		return moonAngularDistance_;
	}
	
	public float getSeeing() {
		return seeing_;
	}

	public int getTelTemp() {
		return telTemp_;
	}
	
	public String getWaterVapour() {
		return waterVapour_;
	}
	
	public String getDescription() {
		return description_;
	}

	public void setAirmass(float airmass) {
		// Bounds are inclusive: 1 and 5 are both accepted. A rejected value leaves the field
		// unchanged and fires no event.
		if (airmass < 1 || airmass > 5)
			throw new IllegalArgumentException("airmass not in range 1 to 5");
		airmass_ = airmass;
		firePropertyChangeEvent();
	}

	public void setDescription(String description) {
		description_ = description;
		firePropertyChangeEvent();
	}
	
	public void setFractionalLunarIllumination(float fraclunill) {
		if (fraclunill < 0F || fraclunill > 1F)
			throw new IllegalArgumentException("fractional lunar illumination not in range 0 to 1");
		fractionalLunarIllumination_ = fraclunill;
		firePropertyChangeEvent();
	}

	public void setMoonAngularDistance(int moondist) {
		if (moondist < 0 || moondist > 180)
			throw new IllegalArgumentException("moon angular distance not in range 0 to 180");
		moonAngularDistance_ = moondist;
		firePropertyChangeEvent();
	}
	
	public void setSeeing(float seeing) {
		// The bounds are doubles; 0.2F widens to slightly above 0.2 and is therefore accepted.
		if (seeing < 0.2 || seeing > 2.0) {
			throw new IllegalArgumentException("seeing/image quality not in range 0.2 to 2.0");
		}
		seeing_ = seeing;
		firePropertyChangeEvent();
	}
	
	/**
	 * Any value is accepted; there is no range for temperature.
	 */
	public void setTelTemp(int temp) {
		telTemp_ = temp;
		firePropertyChangeEvent();
	}

	public void setWaterVapour(String waterVapour) {
		// Only an exact, case-sensitive match is accepted. On failure the field keeps its value
		// and no event is fired.
		for(int i=0; i<validWaterVapour_.length; i++){
			if (validWaterVapour_[i].equals(waterVapour)) {
				waterVapour_ = waterVapour;
				firePropertyChangeEvent();
				return;
	   		}
   		}
		throw new IllegalArgumentException("water vapour unrecognised: " + waterVapour);
	}
	
	public void setSkyTransparency(String skyTransparency) {
		for(int i=0; i<validSkyTransparency_.length; i++){
			if (validSkyTransparency_[i].equals(skyTransparency)) {
				skyTransparency_ = skyTransparency;
				firePropertyChangeEvent();
				return;
	   		}
   		}
		throw new IllegalArgumentException("sky transparency not recognised: " + skyTransparency);
	}

    public static String getDisplayName() {
        return "ConSet";
    }
    public static String getSuffix() {
        return "cs";
    }

	public String paramString() {
        return super.paramString() +
			",airmass="+airmass_+
			",lunarIllumin="+fractionalLunarIllumination_+
			",moonDist="+moonAngularDistance_+
			",seeing="+seeing_+
			",skyTransp="+skyTransparency_+
			",telescopeTemp="+telTemp_+
			",waterVapour="+waterVapour_+
			",description=<"+description_+">"; 
	}

	
	/** Overwrites BusinessObject.toReportString */
	public String toReportString(){
		StringBuffer buffy = new StringBuffer();
		
        	buffy.append("ConSet: "+getName()+"\n");
		buffy.append("Seeing                        : "+getSeeing()+"\n");
		buffy.append("Sky transparency              : "+getSkyTransparency()+"\n");
		buffy.append("Air mass                      : "+getAirmass()+"\n");
		buffy.append("Fractional lunar illumination : "+getFractionalLunarIllumination()+"\n");
		buffy.append("Moon angular distance         : "+getMoonAngularDistance()+"\n");

		// The description has no default and may be null. Continuation lines are indented to align
		// under "User Com. : ".
		if (description_ != null && description_.length() > 0) {
			buffy.append("User Com. : ");
            		String[] texty = TextUtils.splitString(description_, 60);
            		for (int j=0; j<texty.length;j++) {
				if (j!=0)
					buffy.append("            ");
            			buffy.append(texty[j] + "\n");
			}
		}

		return buffy.toString();
	}


	/**
	 * Check correctness and internal consistency or data.
	 * Returns an empty String or an error message.
	 */
	public String verify() {
        	 // Only the numeric ranges are re-checked here, since values restored without the
        	 // setters are not range-checked. Sky transparency, water vapour and telescope
        	 // temperature are not checked.
        	 StringBuffer buffy = new StringBuffer();

		if (airmass_ < 1 || airmass_ > 5)
			buffy.append("airmass not in range 1 to 5\n");
		if (fractionalLunarIllumination_ < 0F || fractionalLunarIllumination_ > 1F)
			buffy.append("fractional lunar illumination not in range 0 to 1\n");
		if (moonAngularDistance_ < 0 || moonAngularDistance_ > 180)
			buffy.append("moon angular distance not in range 0 to 180\n");
		if (seeing_ < 0.2 || seeing_ > 2.0)
			buffy.append("seeing/image quality not in range 0.2 to 2.0\n");

		return buffy.toString();
	}


    /**
     * Calls <tt>visitor's</tt> {@link BusinessVisitor#visit(ConstraintSet, Object) visit} method.
     *
     * @param visitor is visitor visiting this object.
     * @return the result of visitor's visit method.
     */
    public Object accept(BusinessVisitor visitor, Object toReplace) {
        return visitor.visit(this, toReplace);
    }
}
