package org.renvivel.ohs.dfs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.Paramfile;
import org.renvivel.ohs.core.utilities.ReflectionException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ParamFileParameter;

/**
 * The ConstraintSet class defines the constraints under which an
 * observation of a target source can be carried out: airmass, fractional
 * lunar illumination, moon angular distance, seeing, sky transparency,
 * telescope temperature, water vapour, Strehl ratio and baseline.
 *
 * Multiple constraints are grouped together in a set as implemented
 * here.
 */
public class ConstraintSet extends BusinessObject {

    /**
     * Fixed so that objects serialized earlier still deserialize; changing it breaks reading them.
     */
    static final long serialVersionUID =
        -7526074509242804567L;

    /**
     * The limit in airmass for acceptable observations. Valid values range
     * from 1-5.
     */
    private float airmass_ = 5.0f;

    /**
     * The fractional lunar illumination on a linear scale from 0-1.
     */
    private float fractionalLunarIllumination_ = 1.0f;

    /**
     * The minimum angular distance from the moon.
     */
    private int moonAngularDistance_ = 30;

    /**
     * Default is the upper limit accepted by setSeeing.
     */
    private float seeing_ = 2.0f;

    /**
     * The static table is initialised before any instance, so the default is its first entry,
     * "Photometric". Reordering the table changes this default and the DB code mapping.
     */
    private String skyTransparency_ =
        ConstraintSet.validSkyTransparency_[0];

    private int telTemp_ = 0;

    /**
     * Default is the first entry of validWaterVapour_, "Low".
     */
    private String waterVapour_ = ConstraintSet.validWaterVapour_[0];

    private String description_;

    private float strehlRatio_ = 0.0f;

    /**
     * Starts as null; the instrument report shows it as "NONE".
     */
    private String baseLine;

    /**
     * Supported sky transparency conditions, for the constraint for that
     * parameter.
     * Keep in sync with skyTransparencyDbRange.
     */
    private static final String[] validSkyTransparency_ = {
        "Photometric",
        "Clear",
        "Variable, thin cirrus",
        "Variable, thick cirrus"
    };

    /**
     * Database codes of the supported sky transparency conditions.
     * Keep in sync with validSkyTransparency_.
     */
    private static final String[] skyTransparencyDbRange = {
        "1PHO",
        "2CLR",
        "3THN",
        "4THK"
    };

    private static String[] validWaterVapour_ = {
        "Low",
        "Median",
        "Any"
    };

    private static String strehlRatioParam = null;

    /**
     * Configuration key evaluated against the paramfile to obtain the Strehl ratio.
     */
    public static final String strehlRatioParamKeyword =
        "CONSTRAINTSET.STREHLRATIO.PARAM";
    

    /**
     * Constructor for the ConstraintSet object.
     *
     */
    ConstraintSet() {

    }


    /**
     * Returns a copy so callers cannot alter the table shared by all instances.
     */
    public static String[] getValidSkyTransparency() {
        String[] rtn = new String[validSkyTransparency_.length];
        System.arraycopy(validSkyTransparency_, 0, rtn, 0, rtn.length);

        return rtn;
    }

    /**
     * Returns a copy so callers cannot alter the table shared by all instances.
     */
    public static String[] getDbSkyTransparency() {
        String[] rtn = new String[skyTransparencyDbRange.length];
        System.arraycopy(skyTransparencyDbRange, 0, rtn, 0, rtn.length);

        return rtn;
    }

    /**
     * The two tables are parallel by index, so "2CLR" maps to "Clear". An unknown or null code
     * returns null.
     */
    public static String fromDbSkyTransparency(final String dbString) {
        for (int i = 0; i < skyTransparencyDbRange.length; i++) {
            if (skyTransparencyDbRange[i].equals(dbString)) {
                return validSkyTransparency_[i];
            }
        }

        return null;
    }

    /**
     * Reverse of fromDbSkyTransparency, using only the static tables. Returns null for a display
     * string that is not listed.
     */
    public String toDbSkyTransparency(final String displayString) {
        for (int i = 0; i < validSkyTransparency_.length; i++) {
            if (validSkyTransparency_[i].equals(displayString)) {
                return skyTransparencyDbRange[i];
            }
        }

        return null;
    }

    /**
     * Returns the airmass under which a source must be observable. Essentially
     * this airmass represents the lowest elevation angle above the
     * horizon.
     *
     * @return    the airmass limit at which the source can be observed.
     */
    public float getAirmass() {
        return airmass_;
    }


    /**
     * Returns the fractional lunar illumination.
     *
     * @return    The fractionalLunarIllumination value
     */
    public float getFractionalLunarIllumination() {
        return fractionalLunarIllumination_;
    }


    /**
     * Returns a String representing the current sky transparency required
     * for the observation.
     *
     * @return    one of the Strings contained in the array validSkyTransparency_
     */
    public String getSkyTransparency() {
        return skyTransparency_;
    }


    /**
     * Returns the minimum angle between the moon and the source. The moon
     * location is dependent on the time of the observation. The value
     * returned here is the minimum that will be observable.
     *
     * @return    The moonAngularDistance value
     */
    public int getMoonAngularDistance() {
        return moonAngularDistance_;
    }


    /**
     * Returns the maximum asperity of seeing under which the observation
     * can be acquired. This represents the minimum quality of seeing, aka
     * the worst image quality, that can be tollerated.
     *
     * @return    The seeing value
     */
    public float getSeeing() {
        return seeing_;
    }

    public int getTelTemp() {
        return telTemp_;
    }

    /**
     * Returns a String representing the maximum amount of water vapour
     * in the atmosphere for which the observation can be preformed. Only
     * Strings contained in the array validWaterVapour_ will be returned.
     *
     * @return    The waterVapour value
     */
    public String getWaterVapour() {
        return waterVapour_;
    }


    public String getDescription() {
        return description_;
    }

    public float getStrehlRatio() {
        return strehlRatio_;
    }

    /**
     * Any value below 100 is accepted, including negatives. A rejected value leaves the field
     * unchanged.
     */
    public void setStrehlRatio(final float strehlRatio) {
        if (strehlRatio >= 100.0) {
            throw new IllegalArgumentException("strehl ratio not in range " +
                                               "0.0 <= sr < 100.0");
        }
        strehlRatio_ = strehlRatio;

        firePropertyChangeEvent();
    }

    /**
     * Bounds are inclusive. A rejected value leaves the field unchanged and fires no event.
     */
    public void setAirmass(final float airmass) {
        if (airmass < 1.0f || airmass > 5.0f) {
            throw new IllegalArgumentException("airmass not in range 1 to 5");
        }
        airmass_ = airmass;

        firePropertyChangeEvent();

    }


    /**
     * Sets the description attribute of the ConstraintSet object
     *
     * @param desc  The new description value
     */
    public void setDescription(final String desc) {
        description_ = desc;

        firePropertyChangeEvent();
    }


    /**
     * Sets the fractionalLunarIllumination attribute of the ConstraintSet
     * object
     *
     * @param fractionalLunarIllumination  The new fractionalLunarIllumination
     *      value
     */
    public void setFractionalLunarIllumination(final float
                                               fractionalLunarIllumination) {
        if (fractionalLunarIllumination < 0.0f ||
                fractionalLunarIllumination > 1.0f) {
            throw new IllegalArgumentException("fractional lunar " +
                                               "illumination not in range 0 to 1");
        }
        fractionalLunarIllumination_ = fractionalLunarIllumination;

        firePropertyChangeEvent();
    }


    /**
     * Sets the moonAngularDistance attribute of the ConstraintSet object
     *
     * @param moonAngularDistance  The new moonAngularDistance value
     */
    public void setMoonAngularDistance(final int moonAngularDistance) {
        if (moonAngularDistance < 0 || moonAngularDistance > 180) {
            throw new IllegalArgumentException("moon angular distance not " +
                                               "in range 0 to 180");
        }
        moonAngularDistance_ = moonAngularDistance;

        firePropertyChangeEvent();
    }


    public void setSeeing(final float seeing) {
        // The float is compared against double literals. 0.2f widens to about 0.2000000030, which
        // is above 0.2 and so accepted; 2.0f is exact.
        if (seeing < 0.2 || seeing > 2.0) {
            throw new IllegalArgumentException("seeing/image quality not " +
                                               "in range 0.2 to 2.0");
        }
        seeing_ = seeing;

        firePropertyChangeEvent();
    }

    /**
     * No range is enforced on the telescope temperature.
     */
    public void setTelTemp(final int telTemp) {
        telTemp_ = telTemp;
        firePropertyChangeEvent();

    }

    /**
     * Matching is exact and case-sensitive. Null or any unlisted string throws and leaves the
     * field unchanged.
     */
    public void setWaterVapour(final String waterVapour) {
        for (int i = 0; i < validWaterVapour_.length; i++) {
            if (validWaterVapour_[i].equals(waterVapour)) {
                waterVapour_ = waterVapour;
                firePropertyChangeEvent();

                return;
            }
        }
        throw new IllegalArgumentException("water vapour unrecognised: " +
                                           waterVapour);
    }

    /**
     * Sets the skyTransparency attribute of the ConstraintSet object
     *
     * @param skyTransparency  The new skyTransparency value
     */
    public void setSkyTransparency(final String skyTransparency) {
        // Matching is exact and case-sensitive. Null or any unlisted string throws and leaves the
        // field unchanged.
        for (int i = 0; i < validSkyTransparency_.length; i++) {
            if (validSkyTransparency_[i].equals(skyTransparency)) {
                skyTransparency_ = skyTransparency;
                firePropertyChangeEvent();

                return;
            }
        }
        throw new IllegalArgumentException("sky transparency not " +
                                           "recognised: " + skyTransparency);
    }

    /**
     * Returns the display name associated with the ConstraintSet object.
     *
     * @return    the constant String literal ConSet
     */
    public static String getDisplayName() {
        return "ConSet";
    }


    /**
     * The suffix used when generating a name for a ConstraintSet object.
     *
     * @return    The suffix value
     */
    public static String getSuffix() {
        return "cs";
    }


    public String paramString() {
        StringBuffer buff = new StringBuffer();

        buff.append(super.paramString());
        buff.append(",airmass=").append(airmass_);
        buff.append(",lunarIllumin=").append(fractionalLunarIllumination_);
        buff.append(",moonDist=").append(moonAngularDistance_);
        buff.append(",seeing=").append(seeing_);
        buff.append(",skyTransp=").append(skyTransparency_);
        buff.append(",telescopeTemp=").append(telTemp_);
        buff.append(",strehlRatio=").append(strehlRatio_);
        buff.append(",waterVapour=").append(waterVapour_);
        // Angle brackets keep an empty or space-padded description visible.
        buff.append(",description=<").append(description_).append(">");

        return buff.toString();
    }


    public String toReportString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("ConSet: " + getName() + "\n");
        strBuf.append("Seeing                        : " +
            getSeeing() + "\n");
        strBuf.append("Sky transparency              : " +
            getSkyTransparency() + "\n");
        strBuf.append("Air mass                      : " +
            getAirmass() + "\n");
        strBuf.append("Strehl Ratio                  : " +
            getStrehlRatio() + "\n");
        strBuf.append("Fractional lunar illumination : " +
            getFractionalLunarIllumination() + "\n");
        strBuf.append("Moon angular distance         : " +
            getMoonAngularDistance() + "\n");
        // The comment section is omitted when the description is null or empty.
        if (description_ != null && description_.length() > 0) {
            strBuf.append("User Com. : ");
            String[] multiLine = TextUtils.splitString(description_, 60);
            for (int jj = 0; jj < multiLine.length; jj++) {
                if (jj != 0) {
                    // Twelve spaces match the width of the "User Com. : " prefix, so continuation
                    // lines align under the first.
                    strBuf.append("            ");
                }
                strBuf.append(multiLine[jj] + "\n");
            }
        }

        return strBuf.toString();
    }


    /**
	 * Print the constraint set report, restricted to the constraints
	 * configured for the given instrument.
	 */
	public String toReportString( String instrument, float arcsecPerPixel ) {
		// Only constraints listed for the instrument are printed. The map serves as a set, and the
		// names must match the literal keys below exactly.
		InstrumentConstraintConfig[] constraintConfig = InstrumentList.getInstance().getInstrument( instrument, arcsecPerPixel).getCsConfList();
		HashMap csConfMap = new HashMap();
		for (int kk = 0; kk < constraintConfig.length; kk++) {
			csConfMap.put(constraintConfig[kk].getName(), constraintConfig[kk].getName());
		}
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("ConSet: " + getName() + "\n");
		if ( csConfMap.containsKey("Seeing") ) {
			strBuf.append("Seeing                        : " + getSeeing() + "\n" );
		}
		if ( csConfMap.containsKey("SkyTransparency") ) {
			strBuf.append("Sky transparency              : " + getSkyTransparency() + "\n");
		}
		if ( csConfMap.containsKey("Airmass") ) {
			strBuf.append("Air mass                      : " + getAirmass() + "\n");
		}        
		if ( csConfMap.containsKey("StrehlRatio") ) {
			strBuf.append("Strehl Ratio                  : " + getStrehlRatio() + "\n");
		}
		if ( csConfMap.containsKey("FractionalLunarIllumination") ) {
			strBuf.append("Fractional lunar illumination : " + getFractionalLunarIllumination() + "\n");
		}
		if ( csConfMap.containsKey("MoonAngularDistance") ) {
			strBuf.append("Moon angular distance         : " + getMoonAngularDistance() + "\n");
		}
		String tempBaseline = null;
		if ( csConfMap.containsKey("Baseline")) {
			tempBaseline = getBaseline();
			// A null or empty baseline is shown as "NONE".
			if ( tempBaseline == null || tempBaseline.length() <= 0 ) {
				tempBaseline = "NONE";
			}
			strBuf.append("Baseline                      : " + tempBaseline + "\n");
		}
		if ((description_ != null) && (description_.length() > 0)) {
			strBuf.append("User Com. : ");
			String[] multiLine = TextUtils.splitString(description_, 60);
			for (int jj = 0; jj < multiLine.length; jj++) {
				if (jj != 0) {
					strBuf.append("            ");
				}
				strBuf.append(multiLine[jj] + "\n");
			}
		}
		return strBuf.toString();
	}
    
    /**
     * Verify the content of the ConstraintSet. Called prior to saving to
     * ensure that no data out of the allowed range or value for any
     * parameter is entered into the DB.
     *
     * @return    empty String if ok, otherwise the list of constraints in
     * error
     */
    public String verify() {
        // Mirrors the setter ranges so values that reached the fields another way are still
        // caught; keep both in step. Strehl ratio, sky transparency and water vapour are not
        // checked. Returns an empty string when valid, otherwise one line per failing constraint.
        StringBuffer verifyBuf = new StringBuffer();

        if (airmass_ < 1.0f || airmass_ > 5.0f) {
            verifyBuf.append("airmass not in range 1 to 5" + "\n");
        }
        if (fractionalLunarIllumination_ < 0.0f ||
                fractionalLunarIllumination_ > 1.0f) {
            verifyBuf.append("fractional lunar illumination not in " +
                "range 0 to 1" + "\n");
        }
        if (moonAngularDistance_ < 0 || moonAngularDistance_ > 180) {
            verifyBuf.append("moon angular distance not in range 0 to 180" + 
                "\n");
        }
        if (seeing_ < 0.2 || seeing_ > 2.0) {
            verifyBuf.append("seeing/image quality not in range 0.2 to 2.0" + 
                "\n");
        }

        return verifyBuf.toString();
    }


    public String verifyBO() {
        return verify();
    }

    public Object accept(final BusinessVisitor visitor,
                         final Object obj) {
        return visitor.visit(this, obj);
    }

    public void updateFromParamFileParameter(final ParamFileParameter param)
        throws IllegalArgumentException {
        // The "NODEFAULT" marker skips the whole update and keeps the current values.
        if (param.getValue().equals("NODEFAULT")) {
            return;
        }

        updateFromParamfile(param.getParamfile());
    }

    public void updateFromParamfile(final Paramfile pf)
        throws IllegalArgumentException {
        IllegalArgumentException toThrow = null;
        // Events are suspended so the setters below do not each notify listeners; a single event
        // is fired after resuming. Only NumberFormatException is caught per parameter, so a range
        // error from a setter, or an unknown sky or vapour string, propagates at once, after
        // events are resumed.
        suspendPropertyChangeEvents();
        try {

        final OHSConfig config = OHSConfig.getInstance();

        String str =
            config.evalPropertyFromParamfile(
                strehlRatioParamKeyword, pf).trim().trim();
        // An empty or whitespace-only value leaves the current constraint unchanged.
        if (str.length() > 0) {
            try {
                setStrehlRatio(Float.valueOf(str).floatValue());
            }
            catch (NumberFormatException nfe) {
                // The parse error is held rather than thrown so the remaining parameters are still
                // applied. A later parse failure replaces an earlier one, so only the last is
                // reported.
                toThrow =
                    new IllegalArgumentException("Invalid Strehl Ratio value: "
                                                 + str);
            }
        }

        str = config.evalPropertyFromParamfile(
            "CONSTRAINTSET.AIRMASS.PARAM", pf).trim();
        if (str.length() > 0) {
            try {
                setAirmass(Float.valueOf(str).floatValue());
            }
            catch (NumberFormatException nfe) {
                toThrow =
                    new IllegalArgumentException("Invalid Air Mass value: "
                                                 + str);
            }
        }

        str = config.evalPropertyFromParamfile(
            "CONSTRAINTSET.FLI.PARAM", pf).trim();
        if (str.length() > 0) {
            try {
                setFractionalLunarIllumination(Float.valueOf(str).floatValue());
            }
            catch (NumberFormatException nfe) {
                toThrow =
                    new IllegalArgumentException("Invalid FLI value: " + str);
            }
        }

        str = config.evalPropertyFromParamfile(
            "CONSTRAINTSET.MOON.PARAM", pf).trim();
        if (str.length() > 0) {
            try {
                setMoonAngularDistance(Integer.valueOf(str).intValue());
            }
            catch (NumberFormatException nfe) {
                toThrow =
                    new IllegalArgumentException("Invalid Moon Distance "
                                                 + "value: " + str);
            }
        }

        str = config.evalPropertyFromParamfile(
            "CONSTRAINTSET.SEEING.PARAM", pf).trim();
        if (str.length() > 0) {
            try {
                setSeeing(Float.valueOf(str).floatValue());
            }
            catch (NumberFormatException nfe) {
                toThrow =
                    new IllegalArgumentException("Invalid Seeing value: " + str);
            }
        }

        str = config.evalPropertyFromParamfile(
            "CONSTRAINTSET.SKY.PARAM", pf).trim();
        if (str.length() > 0) {
            setSkyTransparency(str);
        }

        str = config.evalPropertyFromParamfile(
            "CONSTRAINTSET.TELTEMP.PARAM", pf).trim();
        if (str.length() > 0) {
            try {
                setTelTemp(Integer.valueOf(str).intValue());
            }
            catch (NumberFormatException nfe) {
                toThrow =
                    new IllegalArgumentException("Invalid Telescope "
                                                 + "Tempurature value: " + str);
            }
        }

        str = config.evalPropertyFromParamfile(
            "CONSTRAINTSET.VAPOUR.PARAM", pf).trim();
        if (str.length() > 0) {
            setWaterVapour(str);
        }

        } finally {
            // Resumed before firing so the final event is not itself suppressed.
            resumePropertyChangeEvents();
        }

        firePropertyChangeEvent();

        // Thrown only after listeners have been notified, so they already see every parameter that
        // was applied.
        if (toThrow != null) {
            throw toThrow;
        }
    }

    public void postProecess() {
        return;
    }
    
    /**
     * Baseline restriction of the constraint set.
     */
    public String getBaseline() {
    	return baseLine;
    }
    
    public void setBaseline( String aBaseline ) {
    	baseLine = aBaseline;
    	firePropertyChangeEvent();
    }
    
    /**
     * Used to compare two ConstraintSet fields against the same values
     * @return true if all the given fields are equal, otherwise false
     */
    public boolean equals( ConstraintSet csOther, String[] comMethodList ) throws ReflectionException {
    		// This overload does not override Object.equals. Each entry names a getter without its
    		// "get" prefix, e.g. "Seeing" calls getSeeing on both objects. Primitive results are
    		// boxed, so a Float 2.0 equals only another Float 2.0. An empty list returns true.
    		Class classForThis = this.getClass();
    		for ( int method_cnt = 0; method_cnt < comMethodList.length; method_cnt++ ) {
    			try {
					String methodName = comMethodList[method_cnt];
					// Finds public methods only, including inherited ones, and only those taking
					// no parameters.
					Method getMethod = classForThis.getMethod( "get" + methodName );
					Object thisValue = getMethod.invoke( this );
					Object otherValue = getMethod.invoke( csOther );
					if ( thisValue == null ? otherValue != null : !thisValue.equals( otherValue ) ) {
						return false;
					}
				}
				catch (SecurityException e) {
					// Every reflection failure is rewrapped as ReflectionException carrying the
					// original exception text.
					throw new ReflectionException( e.toString() );
				}
				catch (NoSuchMethodException e) {
					throw new ReflectionException( e.toString() );
				}
				catch (IllegalArgumentException e) {
					throw new ReflectionException( e.toString() );
				}
				catch (IllegalAccessException e) {
					throw new ReflectionException( e.toString() );
				}
				catch (InvocationTargetException e) {
					throw new ReflectionException( e.toString() );
				}    			
    		}
    		return true;
    }
    
}
