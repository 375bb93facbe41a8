package org.renvivel.ohs.dfs.phase2;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * This is a value object for target constraint information present in the OB.
*/
public class ObTargetConstraintInfo extends BusinessObject {

    /**
     * The serial version is fixed, so adding a field keeps older serialized forms readable.
     * Removing a field or changing its type does not.
     */
    private static final long serialVersionUID = 1L;

    public ObTargetConstraintInfo() {
        super();
    }

    private int userId = 0;
    private int runId = 0;
    private int repeats = 0;
    /**
     * Priority defaults to 1, while the other numeric ids and counters default to 0.
     */
    private int userPriority = 1;
    /**
     * Status and type start as empty strings rather than null. Their setters accept null, so
     * readers cannot rely on a non-null value.
     */
    private String status = "";
    private String type = ""; // ObType
    /**
     * Holds milliseconds, so it needs a long. A value of 0 means the date was never set.
     */
    private long creationDate = 0; // date and time in ms when created
    private long tiId = 0L;
    private int executionTime = 0;

    // Following are nominal target height-calc attr.
    private int ra; // nominal RA of target in milli-arcsec
    /**
     * Declination spans -90 to +90 degrees, which is -324,000,000 to 324,000,000 mas. One degree
     * is 3,600,000 mas.
     */
    private int dec; // nominal DEC of target in milli-arcsec

    // Following are only proper motion at reference epoch, if any,
    private double propRA; // prop mot. in arcsec/yr
    private double propDec; // prop. mot. in arcsec/yr

    // Following are relative target attr.
    private double diffRA; // relative position in milli-arcsec
    private double diffDec; // relative position in milli-arcsec

    // Template constraint specific
    private float airmass = 5;
    private float fractionalLunarIllumination = 1;
    private int moonAngularDistance = 30;
    private double seeing = 0.2;

    // Conditional constraint
    private String skyTransparency = "";
    /**
     * A zero Strehl ratio means no ratio has been set.
     */
    private float strehlRatio = 0;

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.dfs.BusinessObject#accept(org.renvivel.ohs.dfs.BusinessVisitor,
     *      java.lang.Object)
     */
    public Object accept(BusinessVisitor visitor, Object arg) {
        return null;
    }

    public void postProecess() {
    }

    /**
     * @return Returns the creationDate.
     */
    public long getCreationDate() {
        return creationDate;
    }

    /**
     * @param creationDate
     *            The creationDate to set.
     */
    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * @return Returns the repeats.
     */
    public int getRepeats() {
        return repeats;
    }

    /**
     * @param repeats
     *            The repeats to set.
     */
    public void setRepeats(int repeats) {
        this.repeats = repeats;
    }

    /**
     * @return Returns the runId.
     */
    public int getRunId() {
        return runId;
    }

    /**
     * @param runId
     *            The runId to set.
     */
    public void setRunId(int runId) {
        this.runId = runId;
    }

    /**
     * @return Returns the status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status
     *            The status to set.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return Returns the type.
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     *            The type to set.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return Returns the userId.
     */
    public int getUserId() {
        return userId;
    }

    /**
     * @param userId
     *            The userId to set.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * @return Returns the userPriority.
     */
    public int getUserPriority() {
        return userPriority;
    }

    /**
     * @param userPriority
     *            The userPriority to set.
     */
    public void setUserPriority(int userPriority) {
        this.userPriority = userPriority;
    }

    /**
     * @return Returns the airmass.
     */
    public float getAirmass() {
        return airmass;
    }

    /**
     * @param airmass
     *            The airmass to set.
     */
    public void setAirmass(float airmass) {
        // Setters store the value as given. No range or unit check is made here, so callers must
        // supply the units noted on each field.
        this.airmass = airmass;
    }

    /**
     * @return Returns the dec.
     */
    public int getDec() {
        return dec;
    }

    /**
     * @param dec
     *            The dec to set.
     */
    public void setDec(int dec) {
        this.dec = dec;
    }

    /**
     * @return Returns the diffDec.
     */
    public double getDiffDec() {
        return diffDec;
    }

    /**
     * @param diffDec
     *            The diffDec to set.
     */
    public void setDiffDec(double diffDec) {
        this.diffDec = diffDec;
    }

    /**
     * @return Returns the diffRA.
     */
    public double getDiffRA() {
        return diffRA;
    }

    /**
     * @param diffRA
     *            The diffRA to set.
     */
    public void setDiffRA(double diffRA) {
        this.diffRA = diffRA;
    }

    /**
     * @return Returns the fractionalLunarIllumination.
     */
    public float getFractionalLunarIllumination() {
        return fractionalLunarIllumination;
    }

    /**
     * @param fractionalLunarIllumination
     *            The fractionalLunarIllumination to set.
     */
    public void setFractionalLunarIllumination(float fractionalLunarIllumination) {
        this.fractionalLunarIllumination = fractionalLunarIllumination;
    }

    /**
     * @return Returns the moonAngularDistance.
     */
    public int getMoonAngularDistance() {
        return moonAngularDistance;
    }

    /**
     * @param moonAngularDistance
     *            The moonAngularDistance to set.
     */
    public void setMoonAngularDistance(int moonAngularDistance) {
        this.moonAngularDistance = moonAngularDistance;
    }

    /**
     * @return Returns the propDec.
     */
    public double getPropDec() {
        return propDec;
    }

    /**
     * @param propDec
     *            The propDec to set.
     */
    public void setPropDec(double propDec) {
        this.propDec = propDec;
    }

    /**
     * @return Returns the propRA.
     */
    public double getPropRA() {
        return propRA;
    }

    /**
     * @param propRA
     *            The propRA to set.
     */
    public void setPropRA(double propRA) {
        this.propRA = propRA;
    }

    /**
     * @return Returns the ra.
     */
    public int getRa() {
        return ra;
    }

    /**
     * @param ra
     *            The ra to set.
     */
    public void setRa(int ra) {
        // Expects milli-arcsec, not degrees or hours.
        this.ra = ra;
    }

    /**
     * @return Returns the seeing.
     */
    public double getSeeing() {
        return seeing;
    }

    /**
     * @param seeing
     *            The seeing to set.
     */
    public void setSeeing(double seeing) {
        this.seeing = seeing;
    }

    /**
     * @return Returns the skyTransparency.
     */
    public String getSkyTransparency() {
        return skyTransparency;
    }

    /**
     * @param skyTransparency
     *            The skyTransparency to set.
     */
    public void setSkyTransparency(String skyTransparency) {
        this.skyTransparency = skyTransparency;
    }

    /**
     * @return Returns the strehlRatio.
     */
    public float getStrehlRatio() {
        return strehlRatio;
    }

    /**
     * @param strehlRatio
     *            The strehlRatio to set.
     */
    public void setStrehlRatio(float strehlRatio) {
        this.strehlRatio = strehlRatio;
    }

    /**
     * @return Returns the tiId.
     */
    public long getTiId() {
        return tiId;
    }

    /**
     * @param tiId
     *            The tiId to set.
     */
    public void setTiId(long tiId) {
        this.tiId = tiId;
    }

    /**
     * @return Returns the executionTime.
     */
    public int getExecutionTime() {
        return executionTime;
    }

    /**
     * @param executionTime
     *            The executionTime to set.
     */
    public void setExecutionTime(int executionTime) {
        this.executionTime = executionTime;
    }
}
