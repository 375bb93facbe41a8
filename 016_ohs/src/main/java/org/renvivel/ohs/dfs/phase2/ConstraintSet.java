package org.renvivel.ohs.dfs.phase2;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;

import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.Paramfile;
import org.renvivel.ohs.core.utilities.ReflectionException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ParamFileParameter;

/**
 * 
 * A Java class to capture the constraints applicable to an OB.
 * 
 * The constraints allowed to be applied to an OB depend on the instrument configurations used.
 * Not all constraints are valid , or applicable, for all instrument configurations.
 */

public class ConstraintSet extends BusinessObject {

	/**
	 * Shared by every instance; setSeeing rounds the incoming float to three significant digits
	 * with it, so 0.8f is stored as 0.800 rather than the binary expansion
	 * 0.800000011920928955078125.
	 */
	static MathContext threeDigitPrecision = new MathContext(3);

	static final long serialVersionUID = -7526074509242804567L;

	/**
	 * The airmass attribute.
	 */
	private float airmass_ = 5.0f;

	/**
	 * The fractionalLunarIlluminations attribute.
	 */
	private float fractionalLunarIllumination_ = 1.0f;

	/**
	 * The moonAngularDistance attribute.
	 */
	private int moonAngularDistance_ = 30;

	/**
	 * The seeing attribute.
	 */
	private BigDecimal seeing = Seeing.MIN_SEEING_DEC;

	/**
	 * The maximum seeing tolerated
	 */
	private double seeingMax = 2.0;

	private int windAngle = 0;

	/**
	 * The skyTransparency attribute.
	 */
	private String skyTransparency_ = SkyTransparency.validSkyTransparencyViewArray[0];

	/**
	 * The telescopeTemperatureDifference attribute.
	 */
	private int telTemp_ = 0;

	/**
	 * list of valid water vapour strings.
	 */
	private static String[] validWaterVapour_ = { "Low", "Median", "Any" };

	/**
	 * The waterVapour attribute.
	 */
	private String waterVapour_ = validWaterVapour_[0];

	/**
	 * Comment or description for the Constraint Set, what is used for.
	 */
	private String description_;

	/**
	 * The strehlRatio attribute.
	 */
	private float strehlRatio_ = 0.0f;

	/**
	 * The baseline to be used in the observing conditions category.
	 */
	private String baseLine;

	/**
	 * Twilight angular distance
	 */
	private Integer twilight_ = Integer.valueOf(0);

	/**
	 * Athmospheric Turbulance Model attribute
	 */
	private String atm_ = ATM.NO_ATM.getLabel();

	/**
	 * The contrast attribute.
	 */
	private float contrast_ = 0f;

	public static final String strehlRatioParamKeyword = "CONSTRAINTSET.STREHLRATIO.PARAM";

	/**
	 * Returns a copy so callers cannot change the shared view array, whose order also defines the
	 * index used by the DB mapping below.
	 */
	public static String[] getValidSkyTransparency() {

		String[] valid = new String[SkyTransparency.validSkyTransparencyViewArray.length];
		System.arraycopy(SkyTransparency.validSkyTransparencyViewArray, 0, valid,
				0, valid.length);
		return valid;
	}

	public static String[] getDbSkyTransparency() {
		String[] valid = new String[SkyTransparency.skyTransparencyDbRange.length];
		System.arraycopy(SkyTransparency.skyTransparencyDbRange, 0, valid, 0,
				valid.length);
		return valid;
	}

	public static String[] getValidAtm() {
		String[] ret = ATM.getATMViewLabels();
		return ret;
	}

	public static String[] getDbATM() {
		String[] ret = ATM.getATMDbCodes();
		return ret;
	}

	/**
	 * @return the current sky transparency converted to its DB value
	 */
	public String getCurrDbSkyTransparency() {
		String sky = this.getSkyTransparency();
		String dbSky = SkyTransparency.toDbSkyTransparency(sky);
		return dbSky;
	}

	/**
	 * Converts the value got from DB in a valid string.
	 * 
	 * @param dbValue
	 *            the DB value
	 * @return the matching view value, or null if not found
	 */
	public static String fromDbSkyTransparency(String dbValue) {
		// View and DB arrays are matched by position: entry i of skyTransparencyDbRange maps to
		// entry i of validSkyTransparencyViewArray, so both must keep the same length and order.
		for (int i = 0; i < SkyTransparency.skyTransparencyDbRange.length; i++) {
			if (SkyTransparency.skyTransparencyDbRange[i].equals(dbValue)) {
				return SkyTransparency.validSkyTransparencyViewArray[i];
				// success
			}
		}
		return null;
	}

	/**
	 * @return the dbValue position in the array of DB sky transparency values,
	 *         or the array length if not found
	 * @param dbValue
	 *            the value got from DB
	 */
	public static int fromDbSkyTransparencySort(String dbValue) {
		// Unknown or null values sort after every known one, because the array length is returned
		// instead of -1.
		for (int i = 0; i < SkyTransparency.skyTransparencyDbRange.length; i++) {
			if (SkyTransparency.skyTransparencyDbRange[i].equals(dbValue)) {
				return i;
				// success
			}
		}
		return SkyTransparency.skyTransparencyDbRange.length;
	}

	/**
	 * @return the value position in validSkyTransparencyViewArray, or the
	 *         array length if not found
	 * 
	 * @param dbValue
	 *            the sky transparency view value
	 */
	public static int fromValidSkyTransparencySort(String dbValue) {
		// Same sorting rule as fromDbSkyTransparencySort, applied to view labels; a value that is
		// not found gets the array length.
		for (int i = 0; i < SkyTransparency.validSkyTransparencyViewArray.length; i++) {
			if (SkyTransparency.validSkyTransparencyViewArray[i].equals(dbValue)) {
				return i;
				// success
			}
		}
		return SkyTransparency.validSkyTransparencyViewArray.length;
	}

	public ConstraintSet() {
		super();
	}

	/**
	 * Getter for airmass.
	 * 
	 */
	public float getAirmass() {
		return airmass_;
	}


	/**
	 * Getter for fractionalLunarIllumination.
	 */
	public float getFractionalLunarIllumination() {
		return fractionalLunarIllumination_;
	}


	/**
	 * Getter for skyTransparency.
	 */
	public String getSkyTransparency() {
		// Null is reported as an empty string, so callers never receive null from this getter.
		if (skyTransparency_ == null) {
			return "";
		}
		return skyTransparency_;
	}


	/**
	 * Getter for moonAngularDistance.
	 */
	public int getMoonAngularDistance() {
		return moonAngularDistance_;
	}


	/**
	 * Getter for seeing.
	 */
	public double getSeeing() {
		return seeing.doubleValue();
	}

	/**
	 * 
	 * @return maximum seeing considered acceptable.
	 */
	public double getMaxSeeing() {
		return seeingMax;
	}

	/**
	 * Getter for telescopeTemperatureDifference.
	 */
	public int getTelTemp() {
		return telTemp_;
	}


	/**
	 * Getter for waterVapour.
	 */
	public String getWaterVapour() {
		if (waterVapour_ == null) {
			return "";
		}
		return waterVapour_;
	}


	/**
	 * Getter for description.
	 */
	public String getDescription() {
		if (description_ == null) {
			return "";
		}
		return description_;
	}


	/**
	 * Getter for strehlRatio.
	 */
	public float getStrehlRatio() {
		return strehlRatio_;
	}


	/**
	 * Getter for atm.
	 */
	public String getAtm() {
		if (atm_ == null) {
			return "";
		}
		return atm_;
	}


	/**
	 * Getter for contrast.
	 */
	public float getContrast() {
		return contrast_;
	}

	/**
	 * Setter for strehlRatio
	 * 
	 * @param sr -
	 *            the strehl Ratio, below 100.
	 */
	public void setStrehlRatio(float sr) {
		// Only the upper bound is checked, so a negative ratio is accepted even though the message
		// reads 0.0 <= sr.
		if (sr >= 100.0) {
			throw new IllegalArgumentException("strehl ratio not in range 0.0 <= sr < 100.0");
		}
		strehlRatio_ = sr;
		firePropertyChangeEvent();
	}

	/**
	 * Setter for airmass
	 */
	public void setAirmass(float airmass) {
		if ((airmass < 1.0F) || (airmass > 5.0F)) {
			throw new IllegalArgumentException("airmass not in range 1 to 5");
		}
		airmass_ = airmass;
		firePropertyChangeEvent();
	}

	/**
	 * Setter for contrast
	 */
	public void setContrast(float con) {
		// Both ends are inclusive, so 13.0 is accepted even though the message says < 13.0.
		if ((con < 0.0) || (con > 13.0)) {
			throw new IllegalArgumentException(
					"contrast not in range 0.0 <= sr < 13.0");
		}
		contrast_ = con;
		firePropertyChangeEvent();
	}

	/**
	 * Setter for description
	 */
	public void setDescription(String description) {
		description_ = description;
		firePropertyChangeEvent();
	}


	/**
	 * Setter for fractionalLunarIllumination
	 */
	public void setFractionalLunarIllumination(float fractIllum) {
		if ((fractIllum < 0.0F) || fractIllum > 1.0F) {
			throw new IllegalArgumentException(
					"fractional lunar illumination not in range 0 to 1");
		}
		fractionalLunarIllumination_ = fractIllum;
		firePropertyChangeEvent();
	}


	/**
	 * Setter for moonAngularDistance.
	 */
	public void setMoonAngularDistance(int moonAngularDistance) {
		if ((moonAngularDistance < 0) || moonAngularDistance > 180) {
			throw new IllegalArgumentException(
					"moon angular distance not in range 0 to 180");
		}
		moonAngularDistance_ = moonAngularDistance;
		firePropertyChangeEvent();
	}


	/**
	 * Setter for seeing.
	 */
	public void setSeeing(float seeingEl) {
		// conversion double to Bigdecimal, loses precision if not specified in
		// threeDigitPrecision
		BigDecimal seeingTmp = new BigDecimal(seeingEl, threeDigitPrecision);
		validateSeeing(seeingTmp.floatValue());
		seeing = seeingTmp;
		firePropertyChangeEvent();
	}

	/**
	 * Shared by setSeeing and setMaxSeeing; the 1e-4 margin lets values that round to the 0.2 or
	 * 2.0 edge through, for example 0.19995.
	 */
	private void validateSeeing(float seeingEl) {
		// small tolerance around the 0.2 to 2.0 range for rounding
		double tollerance = 1.0e-4;
		if ((seeingEl < (0.2 - tollerance))
				|| (seeingEl > (2.0 + tollerance))) {
			throw new IllegalArgumentException("seeing/image quality not in range 0.2 to 2.0");
		}

	}

	/**
	 * Setter for max allowed seeing.
	 */
	public void setMaxSeeing(float seeingEl) {
		// The max is validated and stored as the raw float, without the three-digit rounding that
		// setSeeing applies.
		validateSeeing(seeingEl);
		seeingMax = seeingEl;
		firePropertyChangeEvent();
	}

	/**
	 * Setter for telescopeTemperatureDifference.
	 */
	public void setTelTemp(int telTemp) {
		telTemp_ = telTemp;
		firePropertyChangeEvent();
	}


	/**
	 * Setter for waterVapour.
	 */
	public void setWaterVapour(String waterVapour) {

		// Matching is exact and case-sensitive, so "low" is rejected; on a mismatch the field is
		// left unchanged and no event is fired.
		for (int index = 0; index < validWaterVapour_.length; index++) {
			if (validWaterVapour_[index].equals(waterVapour)) {
				waterVapour_ = waterVapour;
				firePropertyChangeEvent();
				return;
			}
			
		}

		throw new IllegalArgumentException("water vapour unrecognised: "
				+ waterVapour);
	}


	/**
	 * Setter for skyTransparency.
	 */
	public void setSkyTransparency(String skyTransparency) {
		// Only labels from the view array are accepted; DB codes must first be converted with
		// fromDbSkyTransparency.
		for (int index = 0; index < SkyTransparency.validSkyTransparencyViewArray.length; index++) {
			if (SkyTransparency.validSkyTransparencyViewArray[index].equals(skyTransparency)) {
				skyTransparency_ = skyTransparency;
				firePropertyChangeEvent();
				return;
			}
		}

		throw new IllegalArgumentException("sky transparency not recognised: '"
				+ skyTransparency + "'");
	}

	/**
	 * Setter for atm.
	 */
	public void setAtm(String atm) {
		// The label is compared, not the enum name; the stored value is the label string.
		for (ATM a:ATM.values()) {
			if (a.getLabel().equals(atm)) {
				atm_ = atm;
				firePropertyChangeEvent();
				return;
			}
		}

		throw new IllegalArgumentException("atmospheric turbulence model unrecognised: "
				+ atm);
	}

	public static String getDisplayName() {
		return "ConSet";
	}

	public static String getSuffix() {
		return "cs";
	}

	@Override
	public String paramString() {
		return super.paramString() + "," +
		"airmass=" + airmass_ +
				",lunarIllumin=" + fractionalLunarIllumination_ +
				",moonDist=" + moonAngularDistance_ +
				",seeing=" + seeing +
				",skyTransp=" + skyTransparency_ +
				",telescopeTemp=" + telTemp_ +
				",strehlRatio=" + strehlRatio_ +
				",waterVapour=" + waterVapour_ +
				",atm=" + atm_ + ",contrast=" + contrast_ + ",description=<" + description_ + ">" ;
	}

	/**
	 * Report displaying details of the constrains used by an Observation
	 * Event. @return - the formatted report
	 */
	public String toReportString() {
		StringBuffer buf = new StringBuffer();

		buf.append("ConSet: " + getName() + "\n");
		buf.append("Seeing                        : " + Seeing.format(getSeeing()) + "\n");
		buf.append("Twilight                      : " + getTwilight() + "\n");
		buf.append("Sky transparency              : " + getSkyTransparency()+ "\n");
		buf.append("Air mass                      : " + getAirmass() + "\n");
		buf.append("Strehl Ratio                  : " + getStrehlRatio() + "\n");
		buf.append("Fractional lunar illumination : " + getFractionalLunarIllumination() + "\n");

		buf.append("Moon angular distance         : " + getMoonAngularDistance() + "\n");

		buf.append("Watervapour                   : " + getWaterVapour() + "\n");

		buf.append("Atm                      \t  : " + getAtm() + "\n");
		buf.append("Contrast                      : " + getContrast() + "\n");

		// The comment is wrapped at 60 characters, and continuation lines are indented to line up
		// under the "User Com. : " prefix.
		if ((description_ != null) && (description_.length() > 0)) {
			buf.append("User Com. : ");
			String[] descStrings = TextUtils.splitString(description_, 60);
			for (int i = 0; i < descStrings.length; i++) {
				if (i != 0) {
					buf.append("            ");
				}
				buf.append(descStrings[i] + "\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Report displaying details of the constrains used by an Observation
	 * Event. @return - report @param - instrument name @param - instrument
	 * version
	 */
	public String toReportString(String instrument, float ipVersion) {
		// A missing instrument or a null config list leaves the map empty, so the report holds
		// only the name and the comment.
		Instrument instObj = InstrumentList.getInstance().getInstrument(instrument, ipVersion);

		InstrumentConstraintConfig[] instConfList = new InstrumentConstraintConfig[0];
		if (instObj != null && instObj.getCsConfList() != null) {
			instConfList = instObj.getCsConfList();
		}

		// The map is used only as a set of the constraint names the instrument supports; each key
		// holds its own name as the value.
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < instConfList.length; i++) {
			map.put(instConfList[i].getName(), instConfList[i].getName());
		}

		StringBuffer buf = new StringBuffer();
		buf.append("ConSet: " + getName() + "\n");

		if (map.containsKey("Seeing")) {
			buf.append("Seeing                        : " + getSeeing() + "\n");
		}
		if (map.containsKey("Seeing")) {
			buf.append("Seeing                        : " + getSeeing() + "\n");
		}
		if (map.containsKey("SkyTransparency")) {
			buf.append("Sky transparency              : "	+ getSkyTransparency() + "\n");
		}
		if (map.containsKey("Airmass")) {
			buf.append("Air mass                      : " + getAirmass() + "\n");
		}
		if (map.containsKey("StrehlRatio")) {
			buf.append("Strehl Ratio                  : " + getStrehlRatio() + "\n");
		}
		if (map.containsKey("FractionalLunarIllumination")) {
			buf.append("Fractional lunar illumination : "
					+ getFractionalLunarIllumination() + "\n");
		}
		if (map.containsKey("MoonAngularDistance")) {
			buf.append("Moon angular distance         : " + getMoonAngularDistance() + "\n");
		}
		if (map.containsKey("WaterVapour")) {
			buf.append("Watervapour              \t  : " + getWaterVapour() + "\n");
		}
		if (map.containsKey("Twilight")) {
			buf.append("Twilight                      : " + getTwilight() + "\n");
		}
		if (map.containsKey("Atm")) {
			buf.append("Atmospheric Turbulence Model  : " + getAtm() + "\n");
		}
		String baseline = null;
		if (map.containsKey("Baseline")) {
			baseline = this.getBaseline();
			// A null or empty baseline is printed as "NONE" so that the line is never blank.
			if (baseline == null || baseline.length() <= 0){
				baseline = "NONE"; 
			}
			buf.append("Baseline                      : " + baseline + "\n");
		}

		if ((description_ != null) && (description_.length() > 0)) {
			buf.append("User Com. : ");
			String[] descStrings = TextUtils.splitString(description_, 60);
			for (int i = 0; i < descStrings.length; i++) {
				if (i != 0) {
					buf.append("            ");
				}
				buf.append(descStrings[i] + "\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Only airmass, lunar illumination, moon distance and seeing are checked; the result is empty
	 * when all of them are valid, and each failure adds one line.
	 */
	@Override
	public String verify() {

		StringBuffer buf = new StringBuffer();

		if ((airmass_ < 1.0F) || (airmass_ > 5.0F)) {
			buf.append("airmass not in range 1 to 5\n");
		}


		if ((fractionalLunarIllumination_ < 0.0F)
				|| (fractionalLunarIllumination_ > 1.0F)) {
			buf.append("fractional lunar illumination not in range 0 to 1\n");
		}


		if ((moonAngularDistance_ < 0) || (moonAngularDistance_ > 180)) {
			buf.append("moon angular distance not in range 0 to 180\n");
		}

		if ((seeing.doubleValue() < (0.2 - 1e-4)) || (seeing.doubleValue() > (2.0 + 1e-4))) {
			buf.append("minimum seeing/image quality not in range 0.2 to 2.0\n");
		}

		return buf.toString();
	}

	/**
	 * @return @see org.renvivel.ohs.dfs.BusinessObject#verifyBO()
	 */
	@Override
	public String verifyBO() {
		return verify();
	}


	/**
	 * @return @param visitor
	 * @param arg
	 * @see org.renvivel.ohs.dfs.BusinessObject#accept(org.renvivel.ohs.dfs.BusinessVisitor, Object)
	 */
	@Override
	public Object accept(BusinessVisitor visitor, Object arg) {
		return visitor.visit(this, arg);
	}

	/**
	 * Utility method to help populate new ConstraintSets from a Paramfile.
	 * Nothing is done if the parameter value is "NODEFAULT".
	 * 
	 * @param pfp
	 *            - the ParamFileParameter input value for configuring the
	 *            ConstraintSet
	 * @throws IllegalArgumentException
	 *             - an exception will be thrown if there are any invalid values
	 *             in the paramfile formatted value.
	 */
	public void updateFromParamFileParameter(ParamFileParameter pfp)
			throws IllegalArgumentException {

		// "NODEFAULT" means the paramfile is not read at all, so every current value stays as it
		// is.
		if (!(pfp.getValue().equals("NODEFAULT"))) {
			Paramfile p = pfp.getParamfile();
			updateFromParamfile(p);
		}
	}

	/**
	 * Utility method to help populate new ConstraintSets from a Paramfile.
	 * Each of the constraint parameters is evaluated from the paramfile.
	 * Unspecified Constraints remain with the default values.
	 * 
	 * @param paramfile
	 *            - a valid Paramfile
	 * @throws IllegalArgumentException
	 *             - an exception will be thrown if there are any invalid values
	 *             in the paramfile formatted value. Number conversion errors
	 *             are reported after the remaining values have been processed.
	 */
	public void updateFromParamfile(Paramfile paramfile)
			throws IllegalArgumentException {

		IllegalArgumentException conversionException = null;	

		// Events are held back so that the many setter calls below produce one notification, fired
		// after resume.
		suspendPropertyChangeEvents();
		try {

		// The strehl ratio key is read through a public constant; the other keys are literals.
		String kval = OHSConfig.getInstance().evalPropertyFromParamfile(strehlRatioParamKeyword, paramfile).trim() ;

		kval = kval.trim();		
		if (kval.length() > 0) {
			// Only number-format errors are postponed. Range errors and bad enum strings from the
			// setters propagate at once, which skips the later keys.
			try {
				float sr = Float.valueOf(kval).floatValue();
				setStrehlRatio(sr);
			} catch (NumberFormatException e) {
				// ignore exception and move on
				conversionException = new IllegalArgumentException(
						"Invalid Strehl Ratio value: " + kval);
			}
		}		

		kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.AIRMASS.PARAM", paramfile).trim() ;

		if (kval.length() > 0) {
			try {
				float fVal = Float.valueOf(kval).floatValue();
				setAirmass(fVal);
			} catch (NumberFormatException e) {
				// ignore exception and move on
				conversionException = new IllegalArgumentException(
						"Invalid Air Mass value: " + kval);
			}
		}		
		
			kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.FLI.PARAM", paramfile).trim() ;

			if (kval.length() > 0) {
				try {
					float fVal = Float.valueOf(kval).floatValue();
					setFractionalLunarIllumination(fVal);
				} catch (NumberFormatException e) {
					// ignore exception and move on
					conversionException = new IllegalArgumentException(
							"Invalid FLI value: " + kval);
				}
			}		

			kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.MOON.PARAM", paramfile).trim() ;

			if (kval.length() > 0) {
				try {
					int iVal = Integer.valueOf(kval).intValue();
					setMoonAngularDistance(iVal);
				} catch (NumberFormatException e) {
					// ignore exception and move on
					conversionException = new IllegalArgumentException(
							"Invalid Moon Distance value: " + kval);
				}
			}		

			kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.SEEING.PARAM", paramfile).trim() ;

			if (kval.length() > 0) {
				try {
					float fVal = Float.valueOf(kval).floatValue();
					setSeeing(fVal);
				} catch (NumberFormatException e) {
					// ignore exception and move on
					conversionException = new IllegalArgumentException(
							"Invalid Seeing value: " + kval);
				}
			}		

			// There is no try here: an unrecognised label throws immediately, as described above.
			kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.SKY.PARAM", paramfile).trim() ;

			if (kval.length() > 0) {
				setSkyTransparency(kval);
			}		

			kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.TELTEMP.PARAM", paramfile).trim() ;

			if (kval.length() > 0) {
				try {
					int iVal = Integer.valueOf(kval).intValue();
					setTelTemp(iVal);
				} catch (NumberFormatException e) {
					// ignore exception and move on
					conversionException = new IllegalArgumentException(
							"Invalid Telescope Tempurature value: " + kval);
				}
			}		

			kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.VAPOUR.PARAM", paramfile).trim() ;

			if (kval.length() > 0) {
				setWaterVapour(kval);
			}		
			
			kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.TWILIGHT.PARAM", paramfile).trim() ;

			if (kval.length() > 0) {
				try {
					int tVal = Integer.valueOf(kval).intValue();
					setTwilight(tVal);
				} catch (NumberFormatException e) {
					// ignore exception and move on
					conversionException = new IllegalArgumentException(
							"Invalid Twilight value: " + kval);
				}
			}		

			kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.BASELINE.PARAM", paramfile).trim() ;

			if (kval.length() > 0) {
				this.setBaseline(kval);
			}		

			kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.ATM.PARAM", paramfile).trim() ;

			if (kval.length() > 0) {
				setAtm(kval);
			}		
			
			kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.CONTRAST.PARAM", paramfile).trim() ;

			kval = kval.trim();
			if (kval.length() > 0) {
				try {
					float con = Float.valueOf(kval).floatValue();
					setContrast(con);
				} catch (NumberFormatException e) {
					// ignore exception and move on
					conversionException = new IllegalArgumentException(
							"Invalid Contrast value: " + kval);
				}
			}		

		
		} finally {
			// Events must be resumed before the final fire, or the single summary event would also be
			// suppressed.
			resumePropertyChangeEvents();

			this.firePropertyChangeEvent();
		}
		// The exception is thrown only after every key has been applied, so the valid values
		// remain set.
		if (conversionException != null) {
			throw conversionException;
		}
	}

	public void postProecess() {
	}

	/**
	 * Gets the baseline to be used in the observing conditions category.
	 * 
	 * @return The baseline.
	 */
	public String getBaseline() {
		return baseLine;
	}

	/**
	 * Sets the baseline to be used in the observing conditions category.
	 * 
	 * @param string
	 *            The baseline to set.
	 */
	public void setBaseline(String string) {
		baseLine = string;
		firePropertyChangeEvent();
	}

	/**
	 * Checks if set of specified properties of this ConstraintSet.
	 * 
	 * @param other
	 *            ConstraintSet to compare.
	 * @param props
	 *            properties to compare.
	 * @throws ReflectionException
	 *             thrown when failed due to reflection.
	 * @return true if other ConstraintSet has same specified properties of this.
	 */
	public boolean equals(ConstraintSet other, String[] props)
			throws ReflectionException {
		// Each entry in props names a getter as "get"+prop, for example "Airmass". A missing
		// getter ends up as a ReflectionException; two null values are equal.
		boolean res = true;
		Class<? extends ConstraintSet> cls = this.getClass();
		for (int i = 0; i < props.length; i++) {
			String prop = props[i];
			try {
				Method get = cls.getMethod("get" + prop);
				Object objeThis = get.invoke(this);
				Object objeOther = get.invoke(other);
				// Primitive results are boxed, so float values are compared with Float.equals.
				if (objeThis == null ? objeOther != null : !objeThis.equals(objeOther)) {
					res = false;
					break;
				}
			} catch (Exception e) {
				throw new ReflectionException(e.toString());
			}
		}
		return res;
	}

	/**
	 * @param windAngle the windAngle to set
	 */
	public void setWindAngle(int windAngle) {
		// This setter has no range check and fires no event, unlike the other setters.
		this.windAngle = windAngle;
	}

	/**
	 * @return the windAngle
	 */
	public int getWindAngle() {
		return windAngle;
	}
	
	public int getTwilight(){
		return twilight_;
	}
	
	/**
	 * Values from -60 to 120 inclusive are accepted.
	 */
	public void setTwilight(int twilight){
		if ((twilight < -60) || (twilight > 120)) {
			throw new IllegalArgumentException(
					"twilight distance not in range -60 to 120");
		}
		twilight_ = twilight;
		firePropertyChangeEvent();
	}


}
