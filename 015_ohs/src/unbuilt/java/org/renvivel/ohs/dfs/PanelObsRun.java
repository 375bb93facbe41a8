/*
 * Holds one observing run as a panel sees it: run and programme ids, grade, rank and rank bounds,
 * nights, sigma, averages, and descriptive text such as telescope, instrument, requested time,
 * title and applicants. Only the setters for grade, rank, nights, sigma and observing mode notify
 * listeners; the rest just store the value. getNumReqTime is the one method with logic, turning
 * the requested-time text into a number.
 */
package org.renvivel.ohs.dfs;

public class PanelObsRun extends org.renvivel.ohs.dfs.BusinessObject {
    /**
     * Both rank constants are -1, so a rank still at its default cannot be told apart from one
     * marked invalid.
     */
    public final static int DEF_INVALID_RANK = -1;
    public final static int DEF_RANK = -1;
    private String runId_ = "";
    /**
     * Like grade_, rank_, maxRank_ and minRank_, this reads -1 until its setter runs.
     */
    private long programmeDbId_ = -1;
    private float grade_ = -1;
    private int rank_ = DEF_RANK;
    private float nights_ ;
    private float sigma_ ;
    private float avgGrade_; 
    private float avgNights_;
    private String obsMode_;
    private String telescope_ = "";
    private String instrument_ = "";
    
    private String reqTime_ = "";
    
    
    
    
    
    /**
     * obsMode_ and the fields from month_ to applicants_ start as null, not as empty strings like
     * telescope_ or reqTime_, so their getters return null until set.
     */
    private String month_;
    private String moon_;
    private String seeing_;
    private String skyTransparency_;
    private String title_;
    private String applicants_;
    private int maxRank_ = -1;
    private int minRank_ = -1;
    
    
    public void setRunId(String newRunId) {
        runId_ = newRunId;
    }
    public String getRunId() {
        return runId_;
    }
    public void setProgrammeDbId(long newProgrammeDbId) {
        programmeDbId_ = newProgrammeDbId;
    }
    public long getProgrammeDbId() {
        return programmeDbId_;
    }
    public void setGrade(float newGrade) {
        grade_ = newGrade;
        firePropertyChangeEvent();
    }
    public float getGrade() {
        return grade_;
    }
    
    public void setMaxRank(int newMaxRank) {
        maxRank_ = newMaxRank;
    }
    public int getMaxRank() {
        return maxRank_;
    }
    
    public void setMinRank(int newMinRank) {
        minRank_ = newMinRank;
    }
    public int getMinRank() {
        return minRank_;
    }
    
    public void setRank(int newRank) {
        rank_ = newRank;
        firePropertyChangeEvent();
    }
    public int getRank() {
        return rank_;
    }
    public void setNights(float newNights) {
        nights_ = newNights;
        firePropertyChangeEvent();
    }
    public float getNights() {
        return nights_;
    }
    public void setSigma(float newSigma) {
        sigma_ = newSigma;
        firePropertyChangeEvent();
    }
    public float getSigma() {
        return sigma_;
    }

    /**
     * The averages are set from outside and fire no event.
     */
    public void setAvgGrade(float newAvgGrade) {
        avgGrade_ = newAvgGrade;
    }
    public float getAvgGrade() {
        return avgGrade_;
    }
    public void setAvgNights(float newAvgNights ) {
        avgNights_ = newAvgNights;
    }
    public float getAvgNights() {
        return avgNights_;
    }
    
    public void setObsMode(String newObsMode) {
        obsMode_ = newObsMode ;
        firePropertyChangeEvent();
    }
    public String getObsMode() {
        return obsMode_;
    }
    public void setTelescope(String newTelescope) {
        telescope_ = newTelescope;
    }
    public String getTelescope() {
        return telescope_;
    }
    public void setInstrument(String newInstrument) {
        instrument_ = newInstrument;
    }
    public String getInstrument() {
        return instrument_;
    }

    public void setReqTime(String newReqTime) {
        reqTime_ = newReqTime;
    }
    public String getReqTime() {
        return reqTime_;
    }

    /**
     * Parses the leading number of reqTime_. It finds the first '=' and keeps the text before the
     * character just ahead of it; with no '=', it keeps all but the last character. For "3.5n=x",
     * p is 4 and substring(0,3) gives "3.5"; for "12h", p is 3 and the result is "12". reqTime_
     * must be non-empty and the kept text must parse as a float, or an exception is thrown.
     */
    public float getNumReqTime() {
        String tmpS="";
        int p = reqTime_.indexOf('=');
        if ( p == -1 ) p = reqTime_.length();
        String nums = reqTime_.substring(0,p-1);
        return (new Float(nums)).floatValue();
    }
    
    public void setMonth(String newMonth) {
        month_ = newMonth;
    }
    public String getMonth() {
        return month_;
    }
    public void setMoon(String newMoon) {
        moon_ = newMoon;
    }
    public String getMoon() {
        return moon_;
    }
    public void setSeeing(String newSeeing) {
        seeing_ = newSeeing;
    }
    public String getSeeing() {
        return seeing_;
    }
    public void setSkyTransparency(String newSkyTransparency) {
        skyTransparency_ = newSkyTransparency;
    }
    public String getSkyTransparency() {
        return skyTransparency_;
    }
    public void setTitle(String newTitle) {
        title_ = newTitle;
    }
    public String getTitle() {
        return title_;
    }
    public void setApplicants(String newApplicants) {
        applicants_ = newApplicants;
    }
    public String getApplicants() {
        return applicants_;
    }
    
    public Object accept(BusinessVisitor visitor, Object context) {
        return null;
    }
    
}
