/*
 * Holds one scheduled observing run as a plain bean: private fields, each read and written through
 * a getter and setter pair, and these setters store the value as given with no checks. The
 * constructor resets strings to empty, most numbers to zero and the IP version to the
 * NULL_IPVERSION sentinel, so a fresh instance has empty rather than null strings. Dates are kept
 * as long values and turned into text only on request through DateConverter. The published state
 * is an int that isPublished reads as a boolean.
 */
package org.renvivel.ohs.dfs;

import org.renvivel.ohs.utilities.DateConverter;

public class SchedRun extends BusinessObject {
    private int period_;
    private long tableId_;
    private String progId_;
    private String obsMode_;
    private String telescope_;
    /**
     * Start and end of the run as raw long values; only DateConverter gives them meaning, through
     * getFromDateString and getToDateString.
     */
    private long fromDate_;
    private long toDate_;
    /**
     * Number of nights, which may be fractional; it is read and written through getNight and
     * setNight.
     */
    private float nights;
    private String piCoi_;
    private String affil_;
    private String instrument_;
    private String remarks_;
    private String title_;
    private String observer_;
    private String observerEmail_;
    private long runId_;

    private String nightAssistant_;
    private String supportAssistant_;
    private String month_;
    private String moon_;
    private int seeing_;
    private int rank_;
    private String nightFract_;
    private String rankClass_;
    private String lastMod_;
    /**
     * Zero means unpublished, and every other value counts as published in isPublished.
     */
    private int published_;
                
    /**
     * Stays at NULL_IPVERSION until setIpversion is called, which marks the run as having no IP
     * version.
     */
    private float ipversion_;

    /**
     * This is the ip version that applies to this SchedRun. If not set then no
     * IP version specific items should be considered. The value will then be 
     * NULL_IPVERSION. There could be many SRs related to the same Observing Period - they could all
     * have different IP versions...
     */
    public final static float NULL_IPVERSION = -1;
                

    public void setTableId(long tableIdIn) {

        tableId_ = tableIdIn;

    }
    
    public long getTableId() {
        return tableId_;
    }
    
    public int getPeriod() {
        return period_;
    }
    
    public void setPeriod(int periodIn) {
        period_ = periodIn;
    }
    
    public String getProgId() {
        return progId_;
    }

    public void setProgId(String progIdIn) {
        progId_ = progIdIn;
    }

    public String getObsMode() {
        return obsMode_;
    }

    public void setObsMode(String obsModeIn) {
        obsMode_ = obsModeIn;
    }

    public String getTelescope() {
        return telescope_;
    }

    public void setTelescope(String telescopeIn) {
        telescope_ = telescopeIn;
    }

    public long getFromDate() {
        return fromDate_;
    }

    /**
     * Formats the date again on every call with no caching, so the text always matches the latest
     * setFromDate.
     */
    public String getFromDateString() {
        return DateConverter.longToString(fromDate_);
    }

    public void setFromDate(long fromDateIn) {
        fromDate_ = fromDateIn;
    }

    public long getToDate() {
        return toDate_;
    }

    public String getToDateString() {
        return DateConverter.longToString(toDate_);
    }

    public void setToDate(long toDateIn) {
        toDate_ = toDateIn;
    }

    public float getNight() {
        return nights;
    }

    public void setNight(float nightIn) {
        nights = nightIn;
    }
    public String getPiCoi() {
        return piCoi_;
    }
            
    public void setPiCoi(String piCoiIn) {
        piCoi_ = piCoiIn;
    }
            
    public String getAffil() {
        return affil_;
    }
            
    public void setAffil(String affilIn) {
        affil_ = affilIn;
    }
    
    public String getInstrument() {
        return instrument_;
    }
    
    public void setInstrument(String instrumentIn) {
        instrument_ = instrumentIn;
    }
    
    public String getRemarks() {
        return remarks_;
    }

    public void setRemarks(String remarksIn) {
        remarks_ = remarksIn;
    }            
   
    public String getTitle() {
        return title_;
    }
    
    public void setTitle(String titleIn) {
        title_ = titleIn;
    }

    public String getObserver() {
        return observer_;
    }
    
    public void setObserver(String observerIn) {
        observer_ = observerIn;
    }

    public void setObserverEmail(String observerEmailIn) {
        
        observerEmail_ = observerEmailIn;

    }

    public String getObserverEmail() {
        
        return observerEmail_;

    }

    public void setRunId(long runIdIn) {
        
        runId_ = runIdIn;

    }

    public long getRunId() {
        
        return runId_;

    }

    public void setNightAssistant(String nightAssistantIn) {
        
        nightAssistant_ = nightAssistantIn;

    }

    public String getNightAssistant() {
        
        return nightAssistant_;

    }

    public String getSupportAssistant() {
        return supportAssistant_;
    }

    public void setSupportAssistant(String supportAssistantIn) {
        supportAssistant_ = supportAssistantIn;
    }

    public String getMonth() {
        return month_;
    }
    
    public void setMonth(String monthIn) {
        month_ = monthIn;
    }
    
    public String getMoon() {
        return moon_;
    }
    
    public void setMoon(String moonIn) {
        moon_ = moonIn;
    }
    
    public int getSeeing() {
        return seeing_;
    }
    
    public void setSeeing(int seeingIn) {
        seeing_ = seeingIn;
    }
    
    public int getRank() {
        return rank_;
    }
    
    public void setRank(int rankIn) {
        rank_ = rankIn;
    }

    /**
     * This pair keeps the field's trailing underscore in its method names, unlike the other
     * accessors, so callers must use getNightFract_ and setNightFract_.
     */
    public String getNightFract_() {
        return nightFract_;
    }
    
    public void setNightFract_(String nightFraction_) {
        nightFract_ = nightFraction_;
    }
    
    public String getRankClass() {
        return rankClass_;
    }
    
    public void setRankClass(String rankClassIn) {
        rankClass_ = rankClassIn;
    }
    
    public String getLastMod() {
        return lastMod_;
    }
    
    public void setLastMod(String lastModIn) {
        lastMod_ = lastModIn;
    }
    
    public int getPublished() {
        return published_;
    }
    
    public void setPublished(int publishedIn) {
        published_ = publishedIn;
    }

    /**
     * This is the ip version that applies to this SchedRun. If not set then no
     * IP version specific items should be considered. The value will then be 
     * NULL_IPVERSION. Code wishing to ask should call this method to check.
     * There could be many SRs related to the same Observing Period - they could all
     * have different IP versions...
     * @return the IP version the SchedRun is based on
     */
    public float getIpversion() {
        // Callers can test for the unset state with == NULL_IPVERSION; -1 is exactly representable
        // as a float, so that comparison is exact.
        return ipversion_;
    }
                
    /**
     * Sets the IP version for this SchedRun.
     * @param ipver The IP version the SchedRun is based on
     */
    public void setIpversion(float ipver) {
        // Any float is stored without a range check, so passing NULL_IPVERSION clears the version
        // back to the unset state.
        ipversion_ = ipver;
    }

    public Object accept(BusinessVisitor visitor, Object context) {
        return null;
    }

    public boolean isPublished() {
        // For example, a stored value of 1 or -3 returns true and 0 returns false.
        if (getPublished() == 0) {
            return false;
        } else {
            return true;
        }
    }
            
    public void postProecess() {
    }
    
    /**
     * Called only from the constructor, it assigns every field except seeing_ and rank_, which
     * keep Java's default of zero. ipversion_ must be set here because a zero default would look
     * like a real version rather than the sentinel.
     */
    private final void initDefaults() {
        period_ = 0;
        tableId_ = 0;
        progId_ = "";
        obsMode_ = "";
        telescope_ = "";
        fromDate_ = 0;
        toDate_ = 0;
        nights = (float)0.0;
        piCoi_ = "";
        affil_ = "";
        instrument_ = "";
        remarks_ = "";
        title_ = "";
        observer_ = "";
        observerEmail_ = "";
        runId_ = 0;
        nightAssistant_ = "";
        supportAssistant_ = "";
        month_ = "";
        moon_ = "";
        nightFract_ = "";
        rankClass_ = "";
        lastMod_ = "";
        published_ = 0;
        ipversion_ = NULL_IPVERSION;
    }

    /**
     * The implicit super() runs BusinessObject's no-argument constructor first. initDefaults then
     * assigns this class's own fields.
     */
    public SchedRun() {
        initDefaults();
    }
}
