package org.renvivel.ohs.dfs;

/**
 * Holds the constraint values and coordinates of one target. None of its setters fire a property
 * change event, so listeners are not told of edits made here.
 */
public class ObTargetConstraintInfo extends BusinessObject {

    private static final long serialVersionUID = 1L;
    
    /**
     * Identifiers and counters start at zero and String fields at the empty string, so getters
     * return null only after a setter has been given null.
     */
    private int userId = 0;
    private int runId = 0;
    private int repeats = 0;
    private int userPriority = 0;
    private String status = "";
    private String type = "";
    private long creationDate = 0;
    private long tiId = 0;
    private int executionTime = 0;

    /**
     * ra and dec are int while propRA, propDec, diffRA and diffDec are double; a double narrowed
     * into ra or dec is truncated toward zero.
     */
    private int ra;
    private int dec;
    private double propRA;
    private double propDec;
    private double diffRA;
    private double diffDec;

    /**
     * Defaults are airmass 5.0, lunar illumination 1.0, moon distance 30, seeing 0.2 and Strehl
     * ratio 0, so a record never filled in carries these values, not zeros.
     */
    private float airmass = (float) 5.00;
    private float fractionalLunarIllumination = (float) 1.0;
    private int moonAngularDistance = 30;
    private double seeing = (float) 0.2;
    private String skyTransparency = "";
    private float strehlRatio = (float) 0.00;

    /**
     * Returns null without calling the visitor, so a traversal through accept gets nothing back
     * for this type.
     */
    @Override
    public Object accept(BusinessVisitor visitor, Object arg) {
        return null;
    }

    @Override
    public void postProecess() {

    }

    /**
     * @return Returns the creationDate.
     */
    @Override
    public long getCreationDate() {
        return creationDate;
    }
    /**
     * @param creationDate The creationDate to set.
     */
    @Override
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
     * @param repeats The repeats to set.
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
     * @param runId The runId to set.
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
     * @param status The status to set.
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
     * @param type The type to set.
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
     * @param userId The userId to set.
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
     * @param userPriority The userPriority to set.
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
     * @param airmass The airmass to set.
     */
    
    public void setAirmass(float airmass) {
        this.airmass = airmass;
    }
    /**
     * @return Returns the dec.
     */
    
    public int getDec() {
        return dec;
    }
    /**
     * @param dec The dec to set.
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
     * @param diffDec The diffDec to set.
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
     * @param diffRA The diffRA to set.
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
     * @param fractionalLunarIllumination The fractionalLunarIllumination to set.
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
     * @param moonAngularDistance The moonAngularDistance to set.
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
     * @param propDec The propDec to set.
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
     * @param propRA The propRA to set.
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
     * @param ra The ra to set.
     */
    
    public void setRa(int ra) {
        this.ra = ra;
    }
    /**
     * @return Returns the seeing.
     */
    
    public double getSeeing() {
        return seeing;
    }
    /**
     * @param seeing The seeing to set.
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
     * @param skyTransparency The skyTransparency to set.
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
     * @param strehlRatio The strehlRatio to set.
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
     * @param tiId The tiId to set.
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
     * @param executionTime The executionTime to set.
     */
    
    public void setExecutionTime(int executionTime) {
        this.executionTime = executionTime;
    }
}
