/*
 * Holds one observation block's scheduling values (user, run, repeats, priority, status, type,
 * creation date, id, execution time) together with its target constraints (position, proper
 * motion, differential refraction, airmass, lunar limits, seeing, transparency, Strehl ratio).
 * Callers fill it through the setters and read it back through the getters, and no accessor checks
 * or converts values. The exceptions are the double overloads for diffRA, diffDec and propDec,
 * which narrow to float. The class takes no part in visiting, and its logger is looked up through
 * a lazily cached Class reference.
 */
package org.renvivel.ohs.dfs;

import org.apache.log4j.Logger;

/**
 * Bean representation of the Ob Target Constraint Information table
 *
 */
public class ObTargetConstraintInfo extends BusinessObject{
    
    /**
     * The cache field is named through the class, so it can be used here before its declaration
     * further down. On first use it is null, so classForName fills it and the logger gets that
     * Class.
     */
    private static Logger stdlog_ = Logger.getLogger(ObTargetConstraintInfo.obTargetConstraintInfoClass == null?(obTargetConstraintInfoClass = classForName("org.renvivel.ohs.dfs.ObTargetConstraintInfo")):ObTargetConstraintInfo.obTargetConstraintInfoClass);
    
    /**
     * Creates a new ObTargetConstraintInfo.
     *
     */
    public ObTargetConstraintInfo() {
    }

   /**
     * User id.
     */
    private int userId = 0;
    
   /**
     * Run id.
     */
    private int runId = 0;
    
   /**
     * No of repeats.
     */
    private int repeats = 0;
    
   /**
     * User priority.
     */
    private int userPriority = 0;
    
   /**
     * status of observation block.
     */
    private String status = "";
    
   /**
     * Type.
     */
    private String type = "";
    
   /**
     * Creation date.
     */
    private long creationDate = 0l;
    
   /**
     * Target Constraint Information Id.
     */
    private long tiId = 0l;
    
   /**
     * Execution time.
     */
    private int executionTime = 0;

    //constraint stuff
    /**
     * Right ascension.
     */
    private int ra;
    
    /**
     * Declination.
     */
    private int dec;
    
    /**
     * Proper motion in Ra.
     */
    private float propRA;
    
    /**
     * Proper motion in Dec.
     */
    private float propDec;
    
    /**
     * Differential refraction in RA.
     */
    private float diffRA;
    
    /**
     * Differential refraction in Dec.
     */
    private float diffDec;
    
    /**
     * Airmass.
     */
    private float airmass = 5.0f;
    
    /**
     * Fractional Lunar Illumination.
     */
    private float fractionalLunarIllumination = 1.0f;
    
    /**
     * Moon Angular distance.
     */
    private int moonAngularDistance = 30;

    /**
     * Seeing.
     */
    private float seeing = 2.0f;
    
    /**
     * Sky transparency.
     */
    private String skyTransparency = "";
    
    /**
     * Strehl ratio.
     */
    private float strehlRatio = 0.0f;

    /**
     * Returns null for every visitor and argument, so a visit over this object yields nothing and
     * calls nothing on the visitor.
     */
    public Object accept (BusinessVisitor visitor, Object arg) {
	return null;
    }
    
    /**
     * Empty, so calling it at any point has no effect.
     */
    public void postProecess () {
    }
    
    public long getCreationDate () {
	return creationDate;
    }

    public void setCreationDate (long creationDate_) {
	creationDate = creationDate_;
    }

    public int getRepeats () {
	return repeats;
    }

    public void setRepeats (int repeats_) {
	repeats = repeats_;
    }

    public int getRunId () {
	return runId;
    }

    public void setRunId (int runId_) {
	runId = runId_;
    }

    public String getStatus () {
	return status;
    }
    
    public void setStatus (String status_) {
	status = status_;
    }

    public String getType () {
	return type;
    }

    public void setType (String type_) {
	type = type_;
    }

    public int getUserId () {
	return userId;
    }

    public void setUserId (int userId_) {
	userId = userId_;
    }
    
    public int getUserPriority () {
	return userPriority;
    }
    
    public void setUserPriority (int userPriority_) {
	userPriority = userPriority_;
    }

    /**
     * Starts at 5.0 until set, while the other constraint floats such as propRA start at 0.
     */
    public float getAirmass () {
	return airmass;
    }
    
    public void setAirmass (float airmass_) {
	airmass = airmass_;
    }

    public int getDec () {
	return dec;
    }
    
    public void setDec (int dec_) {
	dec = dec_;
    }

    public float getDiffDec () {
	return diffDec;
    }
    
    public void setDiffDec (float diffDec_) {
	diffDec = diffDec_;
    }

    /**
     * Narrows to float, keeping about seven significant digits: 0.123456789 is stored as
     * 0.12345679.
     */
    public void setDiffDec (double diffDec_) {
	diffDec = (float) diffDec_;
    }
    
    public float getDiffRA () {
	return diffRA;
    }

    public void setDiffRA (float diffRA_) {
	diffRA = diffRA_;
    }

    /**
     * Narrows the same way as setDiffDec(double).
     */
    public void setDiffRA (double diffRA_) {
	diffRA = (float) diffRA_;
    }

    /**
     * Starts at 1.0 until set.
     */
    public float getFractionalLunarIllumination () {
	return fractionalLunarIllumination;
    }
    
    public void setFractionalLunarIllumination (float fractionalLunarIllumination_) {
	fractionalLunarIllumination = fractionalLunarIllumination_;
    }

    /**
     * Starts at 30 until set.
     */
    public int getMoonAngularDistance () {
	return moonAngularDistance;
    }

    public void setMoonAngularDistance (int moonAngularDistance_) {
	moonAngularDistance = moonAngularDistance_;
    }

    public float getPropDec () {
	return propDec;
    }
    
    public void setPropDec (float propDec_) {
	propDec = propDec_;
    }

    /**
     * Narrows to float, while setPropRA has only a float form, so a double argument for RA needs
     * an explicit cast.
     */
    public void setPropDec (double propDec_) {
	propDec = (float) propDec_;
    }
   
    public float getPropRA () {
	return propRA;
    }
   
    public void setPropRA (float propRA_) {
	propRA = propRA_;
    }
    
    public int getRa () {
	return ra;
    }
    
    public void setRa (int ra_) {
	ra = ra_;
    }
    
    /**
     * Starts at 2.0 until set.
     */
    public float getSeeing () {
	return seeing;
    }

    public void setSeeing (float seeing_) {
	seeing = seeing_;
    }
    
    /**
     * Starts as an empty string, but the setter stores null as given, so callers may get null
     * back.
     */
    public String getSkyTransparency () {
	return skyTransparency;
	
    }
    public void setSkyTransparency (String skyTransparency_) {
	skyTransparency = skyTransparency_;
    }
    
    public float getStrehlRatio () {
	return strehlRatio;
    }
    
    public void setStrehlRatio (float strehlRatio_) {
	strehlRatio = strehlRatio_;
    }

    /**
     * A 64-bit id, unlike the int user and run ids.
     */
    public long getTiId () {
	return tiId;
    }
    
    public void setTiId (long tiId_) {
	tiId = tiId_;
    }
    
    public int getExecutionTime () {
	return executionTime;
    }
    
    public void setExecutionTime (int executionTime_) {
	executionTime = executionTime_;
    }

    /**
     * Null until the logger initializer first fills it, and after that it is reused.
     */
    static Class obTargetConstraintInfoClass;
    /**
     * Turns a checked ClassNotFoundException into NoClassDefFoundError, so a missing class fails
     * static initialization instead of needing a throws clause.
     */
    static Class classForName (String className) {
	try {
	    return Class.forName (className);
	} catch (ClassNotFoundException cnf) {
	    throw new NoClassDefFoundError (cnf.getMessage ());
	}
    }
 
}
