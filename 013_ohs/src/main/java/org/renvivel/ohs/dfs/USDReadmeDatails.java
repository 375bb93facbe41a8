/*
 * Holds the review details of a USD readme: flags, counts, USG log entries, constraint-set data,
 * staff name, notes and a review status stored as a one-letter code. statusValues maps each code
 * to its display text, and getReviewStatusDescription looks up the current code there. The getters
 * for the abstract, special comments, log and constraint sets return an empty string or empty
 * array instead of null, so callers can use the result directly.
 */
package org.renvivel.ohs.dfs;

import java.io.Serializable;

import org.renvivel.ohs.core.utilities.AssocList;

/**
 *   Class holding USD relatad README details (such as
 *  Constraint set summary, USG log etc...).
 */

public class USDReadmeDatails
implements Serializable
{
    
    public static final String NOT_DEFINED = "N";
    public static final String WIP = "W";
    public static final String OK = "0";
    public static final String FAULT = "F";

    /**
     * Maps each status code above to the text shown for it; the code held in reviewStatus is the
     * lookup key.
     */
    public static final AssocList statusValues =
    new AssocList().
    add(NOT_DEFINED, "NOT_REVIEWED_YET").
    add(WIP, "WIP").
    add(OK, "OK").
    add(FAULT, "FAULT");
    
    /**
     * Transient: these two are not serialised and come back null after deserialisation, which
     * their getters turn into an empty string.
     */
    private transient String specialComments;
    private transient String mtsAbstract;

    private boolean preImaging;
    private boolean chilean;
    private boolean specialCal;
    private boolean timeCritical;
    private boolean carryOver;
    private USGLog[] usgLog;
    private int totalCBs;
    private int totalOBs;
    //
    //  The USD Staff who signed.
    //
    private String usdStaffName;
    private String observatoryNotes;
        //
        // The status of this USD
        //
        private String reviewStatus;

        private ConstraintSetDTO[] csDtos;
        
        public String getMtsAbstract(){
            if(mtsAbstract==null){
                return "";
            }
            else {
                return mtsAbstract;
            }
        }

    public void setMtsAbstract(String mtsAbstract)
    {
        this.mtsAbstract = mtsAbstract;
    }

        public String getSpecialComments(){
            if(specialComments==null){
                return "";
            }
            else {
                return specialComments;
            }
        }

    public void setSpecialComments(String specialComments){
        this.specialComments = specialComments;
    }

    public void postProecess(){
    }
    /**
     * Does not call the visitor; it returns null, unlike Target.accept.
     */
    public Object accept(BusinessVisitor visitor, Object arg)
    {
        return null;
    }

    public boolean isCarryOver() {
        return carryOver;
    }

    public void setCarryOver(boolean carryOver) {
        this.carryOver = carryOver;
    }

    public boolean isChilean() {
        return chilean;
    }

    public void setChilean(boolean chilean) {
        this.chilean = chilean;
    }

    public boolean isPreImaging() {
        return preImaging;
    }

    public void setPreImaging(boolean preImaging) {
        this.preImaging = preImaging;
    }

    public boolean isSpecialCal() {
        return specialCal;
    }

    public void setSpecialCal(boolean specialCal) {
        this.specialCal = specialCal;
    }

    public boolean isTimeCritical() {
        return timeCritical;
    }

    public void setTimeCritical(boolean timeCritical) {
        this.timeCritical = timeCritical;
    }

    public USGLog[] getUsgLog() {
        if(usgLog==null){
            // A new empty array is returned on each call while the field is null; the field itself
            // stays null. getCsDtos works the same way.
            return new USGLog[0];
        }
        else {
            return usgLog;
        }
    }

    public void setUsgLog(USGLog[] usgLog) {
        this.usgLog = usgLog;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

        public String getReviewStatusDescription() {
            // Looks up the stored code in statusValues; the cast assumes the mapped values are
            // strings.
            return (String) statusValues.get(this.reviewStatus);
        }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }
    /**
     * Returns the shared static map itself, so every caller sees the same object.
     */
    public static AssocList getStatusValues() {
          return statusValues;
    }

    public int getTotalCBS() {
        return totalCBs;
    }

    public void setTotalCBS(int totalCBS) {
        this.totalCBs = totalCBS;
    }

    public int getTotalOBs() {
        return totalOBs;
    }

    public void setTotalOBs(int totalOBs) {
        this.totalOBs = totalOBs;
    }

        public String getUsdStaffName() {
            return usdStaffName;
        }

        public void setUsdStaffName(String usdStaffName) {
            this.usdStaffName = usdStaffName;
        }

        public ConstraintSetDTO[] getCsDtos() {
            if(csDtos==null){
                return new ConstraintSetDTO[0];
            }
            else{
                return csDtos;
            }
        }

        public void setCsDtos(ConstraintSetDTO[] csDtos) {
            this.csDtos = csDtos;
        }

        public String getObservatoryNotes() {
            return observatoryNotes;
        }

        public void setObservatoryNotes(String observatoryNotes) {
            this.observatoryNotes = observatoryNotes;
        }
     
       
}
