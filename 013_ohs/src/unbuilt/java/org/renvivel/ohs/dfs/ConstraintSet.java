package org.renvivel.ohs.dfs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.Paramfile;
import org.renvivel.ohs.core.utilities.ReflectionException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ParamFileParameter;

/**
 * ConstraintSet is an extensible list of conditions that must be satisfied before a user will
 * accept the observations.  It is also possible to specify relevant environmental conditions.
 *
 */
public class ConstraintSet extends BusinessObject  {
    
    /** the serial version unique ID */
    static final long serialVersionUID = -7526074509242804567L;
    /**
     * These starting values lie inside the setter ranges. Airmass 5.0 and seeing 2.0 sit exactly
     * on the upper bounds.
     */
    private float airmass_=5.0f;
    private float fractionalLunarIllumination_=1.0f;
    private int moonAngularDistance_=30;
    private float seeing_=2.0f;
    private String skyTransparency_=SkyTransparency.validSkyTransparencyViewArray[0];
    private int telTemp_=0;
    /**
     * validWaterVapour_ is static, so it is already initialised when this instance field is set,
     * even though it is declared further down.
     */
    private String waterVapour_=validWaterVapour_[0];
    private String description_;
    private float strehlRatio_ = 0;
    private String baseLine;
    private static String[] validWaterVapour_ = { "Low","Median","Any" };
    
    /** 
     * the paramfile keyword for the strehl ratio
     */
    public static final String strehlRatioParamKeyword = "CONSTRAINTSET.STREHLRATIO.PARAM";
    
    /**
     * return an array of valid sky transparency values
     */
    public static String [] getValidSkyTransparency() {
        // A copy is returned so callers cannot alter the shared array.
        String[] valid = new String[SkyTransparency.validSkyTransparencyViewArray.length];
        System.arraycopy(SkyTransparency.validSkyTransparencyViewArray,0,valid,0,valid.length);
        return valid;
    }
    
    /**
     * return an array of sky transparency values as stored in the database range.
     * this array is not identical to validSkyTransparencyViewArray.
     */
    public static String [] getDbSkyTransparency() {
        String[] valid = new String[SkyTransparency.skyTransparencyDbRange.length];
        System.arraycopy(SkyTransparency.skyTransparencyDbRange,0,valid,0,valid.length);
        return valid;
    }
    
    /**
     * The stored view value is converted to its database form; getSkyTransparency gives "" rather
     * than null when nothing is set.
     */
    public String getCurrDbSkyTransparency() {
        String sky = getSkyTransparency();
        String dbSky = SkyTransparency.toDbSkyTransparency(sky);
        return dbSky;
    }
    
    /**
     * convert a dbstring  skyTransparency to a view version.
     * @param dbValue the database string
     * @return the equivalent viewable string.  Returns null if there is no equivalent value.
     */
    public static String fromDbSkyTransparency(String dbValue) {
        // The database and view arrays are parallel: the entry at index i in one matches index i
        // in the other. A null or unknown value matches nothing and yields null.
        for (int i=0; i < SkyTransparency.skyTransparencyDbRange.length;i++) {
            if (SkyTransparency.skyTransparencyDbRange[i].equals(dbValue)) {
                return SkyTransparency.validSkyTransparencyViewArray[i];
            }
        }
        return null;
    }
    
    /**
     * convert a dbstring skyTransparency to a sort order.
     * nulls, empty strings and unregistered transparencies sort at the end.
     * @param dbValue the database string
     * @return the equivalent sort order.
     */
    public static int fromDbSkyTransparencySort(String dbValue) {
        for (int i=0; i < SkyTransparency.skyTransparencyDbRange.length;i++) {
            if (SkyTransparency.skyTransparencyDbRange[i].equals(dbValue)) {
                return i;
            }
        }
        // An unknown value gets one past the last index, so it sorts after every known one. With
        // four entries it gets 4.
        return SkyTransparency.skyTransparencyDbRange.length;
    }
    
    /**
     * convert a view skyTransparency to a sort order.
     * nulls, empty strings and unregistered transparencies sort at the end.
     * @param dbValue the view sky transparency
     * @return the equivalent sort order.
     */
    public static int fromValidSkyTransparencySort(String dbValue) {
        // Despite its name, dbValue is compared against the view strings here, not the database
        // codes.
        for (int i=0; i < SkyTransparency.validSkyTransparencyViewArray.length;i++) {
            if (SkyTransparency.validSkyTransparencyViewArray[i].equals(dbValue)) {
                return i;
            }
        }
        return SkyTransparency.validSkyTransparencyViewArray.length;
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
        // Callers get "" instead of null. paramString reads the field directly and may print
        // "null".
        if (skyTransparency_ == null) {
            return "";
        }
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
     *   Get the telescope temp..
     *
     *   @return        the telescope temperature
     */
    public int getTelTemp() {
        return  (telTemp_);
    }
    
    /**
     *   Get the water vapour  value..
     *
     *   @return        the water vapour
     */
    public String getWaterVapour() {
        if (waterVapour_ == null) {
            return "";
        }

        return  (waterVapour_);
    }
    
    /**
     *   Get the user defined  description.
     *
     *   @return        the description
     */
    public String getDescription() {
        if (description_ == null) {
            return "";
        }
        return (description_);
    }

    
    /**
     * Get the Strehl Ratio.
     */
    public float getStrehlRatio() {
        return strehlRatio_;
    }
    
    /**
     * Set the Strehl Ratio.  The value must be below 100.0.
     */
    public void setStrehlRatio(float sr) {
        // Only the upper bound is checked here. For example, 99.9 is stored and 100.0 throws.
        if ((float) sr >= (float) 100.0) {
            throw new IllegalArgumentException("strehl ratio not in range 0.0 <= sr < 100.0");
        }
        this.strehlRatio_ = sr;
        firePropertyChangeEvent();
    }
    
    /**
     * set the air mass. 1 <= airmass <= 5
     */
    public void setAirmass(float airmass)  {
        // Both bounds are inclusive, so 1.0 and 5.0 are accepted.
        if (airmass< 1.0f || airmass > 5.0f) {
            throw new IllegalArgumentException("airmass not in range 1 to 5");
        }
        airmass_=airmass;
        firePropertyChangeEvent();
    }
    
    /**
     * set the description.
     *
     */
    public void setDescription(String description)  {
        description_=description;
        firePropertyChangeEvent();
    }
    
    /**
     * Set the fractional lunar illumination.
     * @param fractIllum must be between 0.0 and 1.0 incl.
     */
    public void setFractionalLunarIllumination(float fractIllum)  {
        if (fractIllum<0.0f||fractIllum>1.0f)
            throw new IllegalArgumentException("fractional lunar illumination not in range 0 to 1");
        fractionalLunarIllumination_=fractIllum;
        firePropertyChangeEvent();
    }
    
    /**
     * set the moon angular distance in degrees.
     * 0 <= moonAngularDistance <= 180
     */
    public void setMoonAngularDistance(int moonAngularDistance){
        if (moonAngularDistance<0||moonAngularDistance>180)
            throw new IllegalArgumentException("moon angular distance not in range 0 to 180");
        moonAngularDistance_=moonAngularDistance;
        firePropertyChangeEvent();
    }
    
    /**
     * Set the seeing.
     * @param seeing. Must be in the range 0.2 to 2.0.
     */
    public void setSeeing(float seeing){
        // The float is widened to double before the comparison. 0.2f becomes about 0.2000000030,
        // which is above the double 0.2, so 0.2f is accepted.
        if (seeing<0.2|| seeing>2.0)
            throw new IllegalArgumentException("seeing/image quality not in range 0.2 to 2.0");
        seeing_=seeing;
        firePropertyChangeEvent();
    }
    
    /**
     * Set the telescope temp value
     * @param telTemp.
     */
    public void setTelTemp(int telTemp){
        // Any int is accepted; there is no range check.
        telTemp_=telTemp;
        firePropertyChangeEvent();
    }
    
    /**
     * set the Water Vapour value.
     * @param waterVapour.
     */
    public void setWaterVapour(String waterVapour){
        // The match is exact and case sensitive against "Low", "Median" and "Any". On rejection,
        // including null, the field is unchanged and no event is fired.
        for (int index=0; index < validWaterVapour_.length; index++) {
            if (validWaterVapour_[index].equals(waterVapour)) {
                waterVapour_=waterVapour;
                firePropertyChangeEvent();
                return;
            }
        }
        throw new IllegalArgumentException("water vapour unrecognised: " + waterVapour);
    }
    
    
    /**
     * set the sky transparency; must be one of the valid view values.
     */
    public void setSkyTransparency(String skyTransparency) {
        // A null or unknown string throws and leaves the old value and listeners untouched.
        for (int index=0; index < SkyTransparency.validSkyTransparencyViewArray.length; index++) {
            if (SkyTransparency.validSkyTransparencyViewArray[index].equals(skyTransparency)) {
                skyTransparency_=skyTransparency;
                firePropertyChangeEvent();
                return;
            }
        }
        throw new IllegalArgumentException("sky transparency not recognised: " + skyTransparency);
    }
    
    /**
     * get the collection view display name for this type of object.
     */
    public static String getDisplayName() {
        return "ConSet";
    }
    
    /**
     * return the suffix that should be placed at the end of a filename
     * created for this kind of object.
     */
    public static String getSuffix() {
        return "cs";
    }
    
    
    
    /** returns a String representation of the instance for diagnostic purposes */
    public String paramString()    {
        return  super.paramString()
        + ",airmass="                   + airmass_
        + ",lunarIllumin="              + fractionalLunarIllumination_
        + ",moonDist="                  + moonAngularDistance_
        + ",seeing="                    + seeing_
        + ",skyTransp="                 + skyTransparency_
        + ",telescopeTemp="             + telTemp_
        + ",strehlRatio="               + strehlRatio_
        + ",waterVapour="               + waterVapour_
        + ",description=<"              + description_ + ">";
    }
    
    
    public String toReportString() {
        
        StringBuffer buf = new StringBuffer();
        
        // This form always lists the same six fields whatever the instrument. Water vapour,
        // telescope temperature and baseline are never shown.
        buf.append("ConSet: "+getName()+"\n");
        buf.append("Seeing                        : "+ getSeeing()+"\n");
        buf.append("Sky transparency              : "+ getSkyTransparency()+"\n");
        buf.append("Air mass                      : "+ getAirmass()+"\n");
        buf.append("Strehl Ratio                  : "+ getStrehlRatio()+"\n");
        buf.append("Fractional lunar illumination : "+ getFractionalLunarIllumination()+"\n");
        buf.append("Moon angular distance         : "+ getMoonAngularDistance()+"\n");
        
        // The field is read directly so that a null description is skipped. The text is split at
        // 60 characters, and follow-on lines are indented 12 spaces to line up under "User Com. :
        // ".
        if (description_!= null && description_.length() >0) {
            buf.append("User Com. : ");
            String[] descStrings = TextUtils.splitString(description_,60);
            for (int i = 0; i < descStrings.length; i++) {
                if (i!=0) {
                    buf.append("            ");
                }
                buf.append(descStrings[i]+"\n");
            }
        }
        
        return buf.toString();
        
    }
    
    
    /**
     * This method will generate a report string that only includes the constraints
     * configured for the instrument, including the baseline parameter.
     */
    public String toReportString(String instrument, float ipVersion) {
        // The map is used only as a set of configured property names. The names must match the
        // literals below, for example "Seeing" or "Baseline".
        Instrument instObj = InstrumentList.getInstance().getInstrument(instrument,ipVersion);
        InstrumentConstraintConfig[] instConfList = instObj.getCsConfList();
        HashMap map = new HashMap();
        for (int i=0; i < instConfList.length; i++) {
            map.put(instConfList[i].getName(), instConfList[i].getName());
        }
        
        
        StringBuffer buf = new StringBuffer();
        buf.append("ConSet: "+getName()+"\n");
        if (map.containsKey("Seeing")) {
            buf.append("Seeing                        : "+ getSeeing()+"\n");
        }
        if (map.containsKey("SkyTransparency")) {
            buf.append("Sky transparency              : "+ getSkyTransparency()+"\n");
        }
        if (map.containsKey("Airmass")) {
            buf.append("Air mass                      : "+ getAirmass()+"\n");
        }
        if (map.containsKey("StrehlRatio")) {
            buf.append("Strehl Ratio                  : "+ getStrehlRatio()+"\n");
        }
        if (map.containsKey("FractionalLunarIllumination")) {
            buf.append("Fractional lunar illumination : "+ getFractionalLunarIllumination()+"\n");
        }
        if (map.containsKey("MoonAngularDistance")) {
            buf.append("Moon angular distance         : "+ getMoonAngularDistance()+"\n");
        }
        String baseline = null;
        if (map.containsKey("Baseline")) {
            baseline = getBaseline();
            // A missing or empty baseline is printed as "NONE" rather than left blank.
            if (baseline == null || baseline.length() <= 0) {
                baseline= "NONE";
            }
            buf.append("Baseline                      : "+ baseline + "\n");
        }
        
        if (description_!= null && description_.length() >0) {
            buf.append("User Com. : ");
            String[] descStrings = TextUtils.splitString(description_,60);
            for (int i = 0; i < descStrings.length; i++) {
                if (i!=0) {
                    buf.append("            ");
                }
                buf.append(descStrings[i]+"\n");
            }
        }
        
        return buf.toString();
        
    }
    
    /**
     * returns a string explaining any parts of the ConstraintSet which have invalid values
     * returns a zero length string if everything is fine
     */
    public String verify() {
        
        StringBuffer buf = new StringBuffer();
        // Only airmass, lunar illumination, moon distance and seeing are checked. An empty result
        // means just these four are in range.
        if (airmass_< 1.0f || airmass_ > 5.0f)    {
            buf.append("airmass not in range 1 to 5\n");
        }
        if (fractionalLunarIllumination_ <0.0f||fractionalLunarIllumination_ >1.0f) {
            buf.append("fractional lunar illumination not in range 0 to 1\n");
        }
        if (moonAngularDistance_<0||moonAngularDistance_>180) {
            buf.append("moon angular distance not in range 0 to 180\n");
        }
        if (seeing_<0.2|| seeing_>2.0) {
            buf.append("seeing/image quality not in range 0.2 to 2.0\n");
        }
        
        return buf.toString();
    }
    
    
    public String verifyBO() {
        return verify();
    }
    
    /**
     * Allow external visitors to access this object.
     *
     */
    public Object accept(BusinessVisitor v,Object parmObj) {
        return v.visit(this,parmObj);
    }
    
    /**
     * update this object from the contents of the paramfile.
     */
    public void updateFromParamFileParameter(ParamFileParameter pfp)
    throws IllegalArgumentException {
        
        // a parameter value of "NODEFAULT" indicates that there is no input
        // file given, so the file is not read.
        if (!pfp.getValue().equals("NODEFAULT")) {
            
            Paramfile p = pfp.getParamfile();
            updateFromParamfile(p);
        }
    }
    
    /**
     *   update this object from the contents of the paramfile.
     */
    public void updateFromParamfile(Paramfile paramfile)
    throws IllegalArgumentException {
        
        // Parsing carries on after a bad number so that the other keywords are still applied. If
        // several values fail, only the last failure is kept.
        IllegalArgumentException conversionException = null;
        
        // prevent event notification so that the event only get fired when all values read....
        suspendPropertyChangeEvents();
        try {
        
        // strehl ratio opt.
        String kval =OHSConfig.getInstance().evalPropertyFromParamfile(strehlRatioParamKeyword,paramfile).trim();
        kval=kval.trim();
        if (kval.length() > 0) {
            try {
                float sr = Float.valueOf(kval).floatValue();
                // An out-of-range value makes the setter throw a plain IllegalArgumentException.
                // This is not caught, since only NumberFormatException is handled, so the method
                // exits at once.
                this.setStrehlRatio(sr);
            } catch (NumberFormatException nfex) {
                conversionException = new IllegalArgumentException("Invalid Strehl Ratio value: " + kval);
            }
        }
        
        kval =OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.AIRMASS.PARAM",paramfile).trim();
        if (kval.length() > 0) {
            try {
                float fVal = Float.valueOf(kval).floatValue();
                this.setAirmass(fVal);
            } catch (NumberFormatException nfex) {
                conversionException = new IllegalArgumentException("Invalid Air Mass value: " + kval);
            }
        }
        
        
        kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.FLI.PARAM",paramfile).trim();
        if (kval.length() > 0) {
            try {
                float fVal = Float.valueOf(kval).floatValue();
                this.setFractionalLunarIllumination(fVal);
            } catch (NumberFormatException nfex) {
                conversionException = new IllegalArgumentException("Invalid FLI value: " + kval);
            }
        }
        
        
        kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.MOON.PARAM",paramfile).trim();
        if (kval.length() > 0) {
            try {
                int iVal = Integer.valueOf(kval).intValue();
                this.setMoonAngularDistance(iVal);
            } catch (NumberFormatException nfex) {
                conversionException = new IllegalArgumentException("Invalid Moon Distance value: " + kval);
            }
        }
        
        kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.SEEING.PARAM",paramfile).trim();
        if (kval.length() > 0) {
            try {
                float fVal = Float.valueOf(kval).floatValue();
                this.setSeeing(fVal);
            } catch (NumberFormatException nfex) {
                conversionException = new IllegalArgumentException("Invalid Seeing value: " + kval);
            }
        }
        
        kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.SKY.PARAM",paramfile).trim();
        if (kval.length() > 0) {
            // An unrecognised sky transparency string throws straight out of this method; it is
            // not collected like the number errors.
            this.setSkyTransparency(kval);
        }
        
        kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.TELTEMP.PARAM",paramfile).trim();
        if (kval.length() > 0) {
            try {
                int iVal = Integer.valueOf(kval).intValue();
                this.setTelTemp(iVal);
            } catch (NumberFormatException nfex) {
                conversionException = new IllegalArgumentException("Invalid Telescope Tempurature value: " + kval);
            }
        }
        
        kval = OHSConfig.getInstance().evalPropertyFromParamfile("CONSTRAINTSET.VAPOUR.PARAM",paramfile).trim();
        if (kval.length() > 0) {
            // As with sky transparency, an unknown water vapour string throws immediately.
            this.setWaterVapour(kval);
        }
        
        
        } finally {
            // allow event notification again
            resumePropertyChangeEvents();
        }
        
        // fire event
        firePropertyChangeEvent();
        
        // if there was a conversion exception then throw it now
        if (conversionException != null) {
            // This is thrown only after events are resumed and fired, so listeners have already
            // seen every value that did parse.
            throw conversionException;
        }
    }
    
    public void postProecess() {
    }

    public String getBaseline() {
        return  baseLine;
    }

    public void setBaseline(String string) {
        this.baseLine = string;
        firePropertyChangeEvent();
    }

    /**
     * This overloads Object.equals rather than overriding it. Each name in props must be a getter
     * suffix, for example "Airmass". An empty props array gives true, and the loop stops at the
     * first difference.
     */
    public boolean equals(ConstraintSet other, String[] props) throws ReflectionException {
        boolean res = true;
        Class cls = getClass();
        for (int i=0; i < props.length; i++) {
            String prop = props[i];
            
            try {
                Method get = cls.getMethod("get" + prop,null);
                Object objeThis = get.invoke(this,null);
                Object objeOther = get.invoke(other,null);
                // Primitive getter results arrive boxed, so floats are compared with Float.equals:
                // 0.0 and -0.0 differ, and NaN equals NaN.
                if (objeThis == null ? objeOther != null : !objeThis.equals(objeOther)) {
                    res = false;
                    break;
                }
            } catch (SecurityException e) {
                // Every reflection failure is rethrown as ReflectionException that keeps only the
                // original's toString text.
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
}
