package org.renvivel.ohs.dfs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.Paramfile;
import org.renvivel.ohs.core.utilities.ReflectionException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ParamFileParameter;

/**
 * This class holds the constraints for a Business Object Constraint Set.
 * It implements Java Beans properties.
 */
public class ConstraintSet extends BusinessObject {

	static final long serialVersionUID = -7526074509242804567L;

	/**
	 * airmass value
	 */
	private float airmass_ = (float) 5.0;
	/**
	 * fractional lunar illumination value
	 */
	private float fractionalLunarIllumination_ = (float) 1.0;
	/**
	 * moon angular distance value
	 */
	private int moonAngularDistance_ = 30;
	/**
	 * seeing/image quality value: minimum limit
	 */
	private float seeing_ = (float) 0.2;

	/**
	 * seeing/image quality value: maximum limit
	 */
	private double seeingMax_ = 2.0;

	/**
	 * wind angle
	 */
	private int windAngle = 0;

	/**
	 * sky transparency value
	 */
	private String skyTransparency_ = SkyTransparency.validSkyTransparencyViewArray[0];

	/**
	 * telescope temperature value
	 */
	private int telTemp_ = 0;

	/**
	 * water vapour value
	 */
	private String waterVapour_ = validWaterVapour_[0];

	/**
	 * description value
	 */
	private String description_;

	/**
	 * Strehl ratio value
	 */
	private float strehlRatio_ = (float) 0.0;

	/**
	 * baseline
	 */
	private String baseLine;

	/**
	 * water vapour values
	 */
	private static String[] validWaterVapour_ = { "Low", "Median", "Any" };

	public static final String strehlRatioParamKeyword = "CONSTRAINTSET.STREHLRATIO.PARAM";

	public static String[] getValidSkyTransparency() {

		// Returns a copy, so callers cannot change the shared array.
		String[] valid = new String[SkyTransparency.validSkyTransparencyViewArray.length];
		System.arraycopy
			(SkyTransparency.validSkyTransparencyViewArray, 0, valid, 0, valid.length);
		return valid;
	}

	public static String[] getDbSkyTransparency() {

		// Returns a copy of the DB range, for the same reason.
		String[] valid = new String[SkyTransparency.skyTransparencyDbRange.length];
		System.arraycopy
			(SkyTransparency.skyTransparencyDbRange, 0, valid, 0, valid.length);
		return valid;
	}

	/** returns the current skytransparency as the database value.*/
	public String getCurrDbSkyTransparency( ) {
    	String sky = getSkyTransparency( ) ;
    	String dbSky = SkyTransparency.toDbSkyTransparency( sky ) ;
    	return dbSky;
	}

	/** returns the database value of the given viewed sky transparency.*/
	public String toDbSkyTransparency(String sky) {
		return SkyTransparency.toDbSkyTransparency(sky);
	}

	/** Method to convert a sky transparency value from the value that
		is in the database to the value that is to be viewed by the user.
		@param dbValue the value found in the database
	*/
	public static String fromDbSkyTransparency( String dbValue ) {

		for ( int i = 0; i < SkyTransparency.skyTransparencyDbRange.length; i++ ) {
			if ( SkyTransparency.skyTransparencyDbRange[i].equals( dbValue ) ) {
				// Relies on the DB array and the view array being parallel: the same index gives
				// the matching view value. Returns null when there is no match.
				return SkyTransparency.validSkyTransparencyViewArray[i];
			}
		}
		return null;
	}

	/** Method to get the sort oder value from a sky transparency value that
		is in the database.
	*/
	public static int fromDbSkyTransparencySort( String dbValue ) {

		for ( int i = 0; i < SkyTransparency.skyTransparencyDbRange.length; i++ ) {
			if ( SkyTransparency.skyTransparencyDbRange[i].equals( dbValue ) ) {
				return i;
			}
		}
		// An unmatched value sorts after every known value, because it gets an index one past the
		// last.
		return SkyTransparency.skyTransparencyDbRange.length;
	}

	/** Method to get the sort oder value from a sky transparency value that
		is in the application table.
	*/
	public static int fromValidSkyTransparencySort( String dbValue ) {

		for ( int i = 0; i < SkyTransparency.validSkyTransparencyViewArray.length; i++ ) {
			if ( SkyTransparency.validSkyTransparencyViewArray[i].equals( dbValue ) ) {
				return i;
			}
		}
		// Looks up the view array rather than the DB array. An unmatched value sorts last.
		return SkyTransparency.validSkyTransparencyViewArray.length;
	}

	/**
	 * Returns the attribute airmass.
	 * @return the attribute airmass
	 * <LI>DFS.CONSTRAINTSET.AIRMASS.PARAM</LI>
	 */
	public float getAirmass() {
		return airmass_;
	}

	/**
	 * Returns the attribute fractionalLunarIllumination.
	 * @return the attribute fractionalLunarIllumination
	 * <LI>DFS.CONSTRAINTSET.FLI.PARAM</LI>
	 */
	public float getFractionalLunarIllumination() {
		return fractionalLunarIllumination_;
	}

	/**
	 * Returns the attribute skyTransparency.
	 * @return the attribute skyTransparency
	 * <LI>DFS.CONSTRAINTSET.SKY.PARAM</LI>
	 */
	public String getSkyTransparency() {
		if ( skyTransparency_ == null )
			return "" ;
		// Null is shown as an empty string, so callers never see null from this getter.
		return skyTransparency_;
	}

	/**
	 * Returns the attribute moonAngularDistance.
	 * @return the attribute moonAngularDistance
	 * <LI>DFS.CONSTRAINTSET.MOON.PARAM</LI>
	 */
	public int getMoonAngularDistance() {
		return moonAngularDistance_;
	}

	/**
	 * Returns the attribute seeing.
	 * @return the attribute seeing
	 * <LI>DFS.CONSTRAINTSET.SEEING.PARAM</LI>
	 */
	public float getSeeing() {
		return seeing_;
	}

	/**
	 * Returns the maximum seeing.
	 * @return the maximum seeing
	 */
	public double getMaxSeeing() {
		return seeingMax_;
	}

	/**
	 * Returns the attribute telTemp.
	 * @return the attribute telTemp
	 * <LI>DFS.CONSTRAINTSET.TELTEMP.PARAM</LI>
	 */
	public int getTelTemp() {
		return telTemp_;
	}

	/**
	 * Returns the attribute waterVapour.
	 * @return the attribute waterVapour
	 * <LI>DFS.CONSTRAINTSET.VAPOUR.PARAM</LI>
	 */
	public String getWaterVapour() {
		if ( waterVapour_ == null ) return "";
		return waterVapour_;
	}

	/**
	 * Returns the attribute description.
	 * @return the attribute description
	 */
	public String getDescription() {
		if ( description_ == null ) return "";
		return description_;
	}

	/**
	 * Returns the attribute strehlRatio.
	 * @return the attribute strehlRatio
	 * <LI>DFS.CONSTRAINTSET.STREHLRATIO.PARAM</LI>
	 */
	public float getStrehlRatio() {
		return strehlRatio_;
	}

	/**
	 * Sets the attribute strehlRatio.
	 * <LI>DFS.CONSTRAINTSET.STREHLRATIO.PARAM</LI>
	 */
	public void setStrehlRatio( float sr ) {
		// Only the upper bound is enforced, so negative values are stored unchecked.
		if ( sr >= 100.0 ) {
			throw new IllegalArgumentException
				( "strehl ratio not in range 0.0 <= sr < 100.0" );
		}
		strehlRatio_ = sr;
		firePropertyChangeEvent();
	}

	/**
	 * Sets the attribute airmass.
	 * The method accepts airmass values between 1 and 5 inclusive.
	 *
	 * @param  airmass float value for airmass.
	 * @exception  IllegalArgumentException the supplied argument is
	 *		outside of its range.
	 * @return nothing
	 */
	public void setAirmass( float airmass ) {
		if ( airmass < 1 || airmass > 5 ) {
			throw new IllegalArgumentException( "airmass not in range 1 to 5" );
		} else {
			airmass_ = airmass;
			firePropertyChangeEvent();
		}
	}

	/**
	 * Sets the attribute description.
	 *
	 * @param  description String value of description.
	 * @return nothing
	 */
	public void setDescription( String description ) {
		description_ = description;
		firePropertyChangeEvent();
	}

	/**
	 * Sets the attribute fractionalLunarIllumination.
	 * The method accepts fractional lunar illumination between 0 and 1 inclusive.
	 *
	 * @param  fractIllum float value of the fractional lunar illumination.
	 * @exception  IllegalArgumentException the supplied argument is
	 *		outside of its range.
	 * @return nothing
	 */
	public void setFractionalLunarIllumination( float fractIllum ) {
		if ( fractIllum < 0 || fractIllum > 1 ) {
			throw new IllegalArgumentException( "fractional lunar illumination not in range 0 to 1" );
		} else {
			fractionalLunarIllumination_ = fractIllum;
			firePropertyChangeEvent();
		}
	}

	/**
	 * Sets the attribute moonAngularDistance.
	 * The method accepts moon angular distance between 0 and 180 inclusive.
	 *
	 * @param  moonAngularDistance int value of the moon angular distance.
	 * @exception  IllegalArgumentException the supplied argument is
	 *		outside of its range.
	 * @return nothing
	 */
	public void setMoonAngularDistance( int moonAngularDistance ) {
		if ( moonAngularDistance < 0 || moonAngularDistance > 180 ) {
			throw new IllegalArgumentException( "moon angular distance not in range 0 to 180" );
		} else {
			moonAngularDistance_ = moonAngularDistance;
			firePropertyChangeEvent();
		}
	}

	/**
	 * Sets the attribute seeing.
	 * The method accepts a seeing value (image quality) between 0.2 and 2.0 inclusive.
	 *
	 * @param  seeing float value of the seeing.
	 * @exception  IllegalArgumentException the supplied argument is
	 *		outside of its range.
	 * @return nothing
	 */
	public void setSeeing( float seeing ) {
		DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
		// Rounds to one decimal before the range check, so 0.16 becomes 0.2 and is accepted, and
		// 2.04 becomes 2.0. The rounded value is what gets stored. The formatted text always uses
		// a point as the decimal separator, so it parses back in any default locale.
		float seeingTmp = Float.parseFloat( df.format( seeing ));
		if ( seeingTmp < 0.2F || seeingTmp > 2.0F ) {
			throw new IllegalArgumentException( "seeing/image quality not in range 0.2 to 2.0" );
		} else {
			seeing_ = seeingTmp;
			firePropertyChangeEvent();
		}
	}

	/**
	 * Sets the maximum seeing.
	 * The method accepts a seeing value (image quality) between 0.2 and 2.0 inclusive.
	 *
	 * @param  seeing float value of the seeing.
	 * @exception  IllegalArgumentException the supplied argument is
	 *		outside of its range.
	 * @return nothing
	 */
	public void setMaxSeeing( float seeing ) {
		// Unlike setSeeing, this value is not rounded before it is checked or stored.
		if ( seeing < 0.2F || seeing > 2.0F ) {
			throw new IllegalArgumentException( "seeing/image quality not in range 0.2 to 2.0" );
		} else {
			seeingMax_ = seeing;
			firePropertyChangeEvent();
		}
	}

	/**
	 * Sets the attribute telTemp.
	 *
	 * @param  telTemp int value of the telescope temperature.
	 * @return nothing
	 */
	public void setTelTemp( int telTemp ) {
		telTemp_ = telTemp;
		firePropertyChangeEvent();
	}
	
	/**
	 * Sets the attribute waterVapour.
	 * The method accepts values from the validWaterVapour_ array.
	 *
	 * @param  waterVapour String value of the water vapour.
	 * @exception  IllegalArgumentException the supplied argument is null or
	 *		outside of its range.
	 * @return nothing
	 */
	public void setWaterVapour( String waterVapour ) {
		for ( int index = 0; index < validWaterVapour_.length; index++ ) {
			// The match is exact and case-sensitive, and the arguments are ordered so that a null
			// input fails the match and throws instead of raising a NullPointerException.
			if ( validWaterVapour_[index].equals( waterVapour ) ) {
				waterVapour_ = waterVapour;
				firePropertyChangeEvent();
				return;
			}
		}
		throw new IllegalArgumentException
			( "water vapour unrecognised: " + waterVapour );
	}

	/**
	 * Sets the attribute skyTransparency.
	 * The method accepts values from the validSkyTransparency array.
	 *
	 * @param  skyTransparency String value of the sky transparency.
	 * @exception  IllegalArgumentException the supplied argument is null or
	 *		outside of its range.
	 * @return nothing
	 */
	public void setSkyTransparency( String skyTransparency ) {
		for ( int index = 0; index < SkyTransparency.validSkyTransparencyViewArray.length; index++ ) {
			// Exact, case-sensitive match against the view values, not the DB values. A null input
			// throws IllegalArgumentException.
			if ( SkyTransparency.validSkyTransparencyViewArray[index].equals( skyTransparency ) ) {
				skyTransparency_ = skyTransparency;
				firePropertyChangeEvent();
				return;
			}
		}
		throw new IllegalArgumentException
			( "sky transparency not recognised: " + skyTransparency );
	}

    /**
     * Returns "ConSet", which is the short name for Constraint Set.
     * Used as a way of displaying type in GUI components to save on screen real estate.
     * @return "ConSet"
     */
    public static String getDisplayName() {
        return "ConSet";
    }

    /**
     * Returns "cs".
     * The extension for the file that is created in the workspace for each
     * instance of this class.
     * @return "cs"
     */
    public static String getSuffix() {
        return "cs";
    }

	/**
	 * Generates a string representation of the BusinessObject for logging purposes.
	 *
	 * @return  the string description
	 */
	public String paramString() {
		return super.paramString() +
			",airmass=" + airmass_ +
			",lunarIllumin=" + fractionalLunarIllumination_ +
			",moonDist=" + moonAngularDistance_ +
			",seeing=" + seeing_ +

			",skyTransp=" + skyTransparency_ +
			",telescopeTemp=" + telTemp_ +
			",strehlRatio=" + strehlRatio_ +

			",waterVapour=" + waterVapour_ +
			",description=<" + description_ + ">";
	}

	/**
	 * Returns a report format string for this BusinessObject.
	 * @return String
	 */
	public String toReportString() {
		StringBuffer buf = new StringBuffer( );

		buf.append( "ConSet: " + getName( ) + "\n" ) ;
		buf.append( "Seeing                        : " + getSeeing( ) + "\n" ) ;
		buf.append( "Sky transparency              : " + getSkyTransparency( ) + "\n" ) ;
		buf.append( "Air mass                      : " + getAirmass( ) + "\n" ) ;
		buf.append( "Strehl Ratio                  : " + getStrehlRatio() + "\n" ) ;
		buf.append( "Fractional lunar illumination : " + getFractionalLunarIllumination( ) + "\n" ) ;
		buf.append( "Moon angular distance         : " + getMoonAngularDistance( ) + "\n" ) ;
		// A null or empty description adds no comment lines.
		if ( description_ != null && description_.length( ) > 0 ) {
			buf.append( "User Com. : " ) ;
			// Wraps the description into chunks of 60 characters. Continuation lines are indented
			// to line up under the text after the "User Com. : " label.
			String[] descStrings = TextUtils.splitString( description_, 60 ) ;
			for ( int i = 0 ; i< descStrings.length ; i++ ) {
				if ( i != 0 ) buf.append( "            " ) ;
				buf.append( descStrings[i] + "\n" ) ;
			}
		}
		return buf.toString( ) ;
	}

	/**
	 * Returns a report format string for this BusinessObject.
	 * Fields included are dependent on the Instrument to which this BO belongs.
	 * @param instrument
	 * @return String
	 */
	public String toReportString( String instrument, float ipVersion ) {

		Instrument instObj = InstrumentList.getInstance( )
			.getInstrument( instrument, ipVersion );
		InstrumentConstraintConfig[] instConfList = instObj.getCsConfList( );
		HashMap<String, String> map = new HashMap<String, String>();
		// The map is used only as a set of the field names this instrument's configuration lists.
		// Only those fields are reported.
		for ( int i = 0; i < instConfList.length; i++ ) {
			map.put( instConfList[i].getName(), instConfList[i].getName() );
		}
 
		StringBuffer buf = new StringBuffer( );

		buf.append( "ConSet: " + getName( ) + "\n" ) ;
		if ( map.containsKey( "Seeing" ) ) {
			buf.append( "Seeing                        : " + getSeeing( ) + "\n" ) ;
		}
		if ( map.containsKey( "SkyTransparency" ) ) {
			buf.append( "Sky transparency              : " + getSkyTransparency( ) + "\n" ) ;
		}
		if ( map.containsKey( "Airmass" ) ) {
			buf.append( "Air mass                      : " + getAirmass( ) + "\n" ) ;
		}
		if ( map.containsKey( "StrehlRatio" ) ) {
			buf.append( "Strehl Ratio                  : " + getStrehlRatio() + "\n" ) ;
		}
		if ( map.containsKey( "FractionalLunarIllumination" ) ) {
			buf.append( "Fractional lunar illumination : " + getFractionalLunarIllumination( ) + "\n" ) ;
		}
		if ( map.containsKey( "MoonAngularDistance" ) ) {
			buf.append( "Moon angular distance         : " + getMoonAngularDistance( ) + "\n" ) ;
		}

		if ( map.containsKey( "Baseline" ) ) {
			String baseline = getBaseline( );
			// A missing or empty baseline is reported as "NONE".
			if ( baseline == null || baseline.length() <= 0 ) {
				baseline = "NONE";
			}
			buf.append( "Baseline                      : " + baseline + "\n" ) ;
		}
 
		if ( description_ != null && description_.length( ) > 0 ) {
			buf.append( "User Com. : " ) ;
			String[] descStrings = TextUtils.splitString( description_, 60 ) ;
			for ( int i = 0 ; i< descStrings.length ; i++ ) {
				if ( i != 0 ) buf.append( "            " ) ;
				buf.append( descStrings[i] + "\n" ) ;
			}
		}
		return buf.toString( ) ;
	}

    /**
     * The <code>verify</code> method checks if all the attributes of this BusinessObject
     * are valid.  If any are invalid, then it returns an appropriate error message which
     * can be logged or displayed as appropriate.
     * @return String  empty string if all attributes are valid,
     * otherwise returns a list of invalid attributes and why they are invalid.
     */
	public String verify() {
		StringBuffer buf = new StringBuffer() ;
		// Rechecks the same ranges the setters enforce, for state that was loaded without them.
		// Strehl ratio, maximum seeing and the other fields are not checked. An empty result means
		// every check passed.
		if ( airmass_ < 1 || airmass_ > 5 ) {
			buf.append( "airmass not in range 1 to 5\n" ) ;
		}
		if ( fractionalLunarIllumination_ < 0 || fractionalLunarIllumination_ > 1 ) {
			buf.append( "fractional lunar illumination not in range 0 to 1\n" ) ;
		}
		if ( moonAngularDistance_ < 0 || moonAngularDistance_ > 180 ) {
			buf.append( "moon angular distance not in range 0 to 180\n" ) ;
		}
		if ( seeing_ < 0.2F || seeing_ > 2.0F ) {
			buf.append( "minimum seeing/image quality not in range 0.2 to 2.0\n" ) ;
		}
		return buf.toString() ;
	}

	public String verifyBO() {
		return verify();
	}

	/**
	 * Method implemented as part of the Visitor pattern.
	 * Call an accept method from a dispatch method in another object is known as
	 * 'double dispatch'. The dispatch method is overloaded by signature, and in this
	 * case, calls another overloaded method with a different signature.
	 */
	public Object accept ( BusinessVisitor visitor, Object arg ){
		return visitor.visit( this, arg );
	}

	/**
	 * Update the BO with values specified in the ParamFileParameter.
	 * @param pfp ParamFileParameter to examine in order to extract new values for BO.
	 * @throws IllegalArgumentException -  Thrown if a value in the ParamFileParameter is invalid.
	 */
	public void updateFromParamFileParameter (ParamFileParameter pfp) throws IllegalArgumentException{
		// A parameter whose value is "NODEFAULT" leaves the object unchanged.
		if(!pfp.getValue().equals("NODEFAULT")){
			Paramfile p = pfp.getParamfile();
			updateFromParamfile(p);
		}
	}

	/**
	 *  Update the BO with values specified in the ParamFile.
	 * @param paramfile ParamFile to examine in order to extract new values for BO.
	 * @throws IllegalArgumentException -  Thrown if a value in the ParamFileParameter is invalid.
	 */
	public void updateFromParamfile(Paramfile paramfile) throws IllegalArgumentException{
		
		// Only the last number-format failure is kept. Later fields are still applied, and the
		// exception is thrown after events have been resumed.
		IllegalArgumentException conversionException = null;
		// Events are held back while many setters run, so listeners see one change at the end
		// instead of one per field. The range checks in the setters throw
		// IllegalArgumentException; events are resumed in finally even then.
		suspendPropertyChangeEvents();
		try {
	
		String kval;
		// strehl ratio
		kval = OHSConfig.getInstance().evalPropertyFromParamfile
			( "CONSTRAINTSET.STREHLRATIO.PARAM", paramfile ).trim();

		// A blank strehl ratio leaves the current value unchanged
		kval = kval.trim() ;
		if ( kval.length() > 0 ) {
			try {
				float sr = Float.valueOf(kval).floatValue();
				setStrehlRatio( sr );
			}
			catch (NumberFormatException e) {
				conversionException = new IllegalArgumentException
					("Invalid Strehl Ratio value: "+kval);
			}
		}

		// airmass
		kval = OHSConfig.getInstance().evalPropertyFromParamfile
			("CONSTRAINTSET.AIRMASS.PARAM",paramfile).trim();
		// Blank values leave the current value unchanged; the same holds for each field below.
		if(kval.length()>0){
			try{
				float fVal = Float.valueOf(kval).floatValue();
				setAirmass(fVal);
			}
			catch(NumberFormatException e){
				conversionException = new IllegalArgumentException
					("Invalid Air Mass value: "+kval);
			}
		}

		// Fractional lunar illumination
		kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.FLI.PARAM",paramfile).trim();
		if(kval.length()>0){
			try{
				float fVal = Float.valueOf(kval).floatValue();
				setFractionalLunarIllumination(fVal);
			}
			catch(NumberFormatException e){
				conversionException = new IllegalArgumentException
					("Invalid FLI value: "+kval);
			}
		}
		
		// Moon
		kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.MOON.PARAM",paramfile).trim();
		if(kval.length()>0){
			try{
				int iVal = Integer.valueOf(kval).intValue();
				setMoonAngularDistance(iVal);
			}
			catch(NumberFormatException e){
				conversionException = new IllegalArgumentException
					("Invalid Moon Distance value: "+kval);
			}
		}
		
		// Seeing
		kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.SEEING.PARAM",paramfile).trim();
		if(kval.length()>0){
			try{
				float fVal = Float.valueOf(kval).floatValue();
				setSeeing(fVal);
			}
			catch(NumberFormatException e){
				conversionException = new IllegalArgumentException
					("Invalid Seeing value: "+kval);
			}
		}

		kval = OHSConfig.getInstance().evalPropertyFromParamfile
			("CONSTRAINTSET.SKY.PARAM",paramfile).trim();
		if(kval.length()>0){
			// An unrecognised value throws straight away rather than being kept like the
			// conversion errors, so the fields after it are not applied.
			setSkyTransparency(kval);
		}
		
		kval = OHSConfig.getInstance().evalPropertyFromParamfile
			("CONSTRAINTSET.TELTEMP.PARAM",paramfile).trim();
		if(kval.length()>0){
			try{
				int iVal = Integer.valueOf(kval).intValue();
				setTelTemp(iVal);
			}
			catch(NumberFormatException e){
				conversionException = new IllegalArgumentException
					("Invalid Telescope Tempurature value: "+kval);
			}
		}
		kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.VAPOUR.PARAM",paramfile).trim();
		if(kval.length()>0){
			// Same as sky transparency: an unknown water vapour value throws at once.
			setWaterVapour(kval);
		}

		} finally {
			// Resume first, then fire once, so that this single event reaches the listeners.
			resumePropertyChangeEvents();
		}
		firePropertyChangeEvent();

		// Rethrowing only after the events have fired means the fields that did convert stay
		// applied and are announced even when the call fails.
		if(conversionException != null){ //we got one or more conversion errors above, so throw an exception
			throw conversionException;
		}
	}

	public void postProecess(){
		//nothing to do
	}

	public String getBaseline(){
		return baseLine;
	}

	public void setBaseline(String string){
		baseLine = string;
		firePropertyChangeEvent();
	}
	
	/**
	 * Method used to compare two instances of this BO for the particular fields
	 * that the InstrumentConstraintsConfig has told us to use.
	 *
	 * @param   These props are a set of Fieldname values to be used in the compare, for example from
	 * 		InstrumentConstraintsConfig.
	 * @return  boolean true if all the named properties are the same in both objects, false otherwise.
	 * @throws ReflectionException if a property name is not a field in this class.
	 */
	public boolean equals(ConstraintSet other, String[] props) throws ReflectionException {
		boolean res = true;
		Object objeThis, objeOther;

		// Uses the runtime class, so getters a subclass declares can also be named in props.
		Class<? extends ConstraintSet> cls = this.getClass();

		for ( int i = 0; i < props.length; i++ ) {
			String prop = props[i];

			try {
				// Get the appropriate getFieldName method for the two instances,
				// so we can compare them.
				Method get = cls.getMethod("get" + prop);
				objeThis = get.invoke(this);
				objeOther = get.invoke(other);

				// Primitive results are boxed, so equality is by value. Two null results are equal.
				if(objeThis == null ? objeOther != null : objeThis.equals(objeOther)==false) {
					res = false;
					// The loop stops at the first difference. An empty props array returns true.
					break;
				}
			} catch (SecurityException e) {
				throw new ReflectionException(e.toString());
			} catch (NoSuchMethodException e) {
				throw new ReflectionException(e.toString());
			} catch (IllegalArgumentException e) {
				throw new ReflectionException(e.toString());
			} catch (IllegalAccessException e) {
				throw new ReflectionException(e.toString());
			} catch (InvocationTargetException e) {
				throw new ReflectionException(e.toString());
			}
		}

		return res;
	}
	
	/**
	 * Method used to set the windAngle.
	 *
	 * @param   windAngle the windAngle.
	 */
	public void setWindAngle(int windAngle){
		// Does not fire a property change, unlike the other setters.
		this.windAngle = windAngle;
	}

	/**
	 * Method used to get the windAngle.
	 *
	 * @return  the windAngle.
	 */
	public int getWindAngle(){
		return windAngle;
	}
}
