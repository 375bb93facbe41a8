package org.renvivel.ohs.dbase.phase1;

/**
 * Plain holder for a user's affiliation within a cycle and period. Setters do no checks. The ints
 * default to 0 and the strings to null until set.
 */
public class UserAffiliation {
    private int userID_;
    private String country_;
    private String cycle_;
    /**
     * Kept as an int, while cycle_ is kept as a string.
     */
    private int period_;
    private String affiliation_;
    
    /**
     * sets the userID
     * @param userId the userID
     */
    public void setUserId(int userId) {
        userID_ = userId;
    }
    /**
     * retrieves the userID
     * @return the userID
     */
    public int getUserId() {
        return userID_;
    }
    
    /**
     * sets the country
     * @param country the country
     */
    public void setCountry( String country) {
        country_ = country;
    }
    /**
     * gets the country
     * @return the country
     */
    public String getCountry( ) {
        return country_;
    }
    
    /**
     * sets the cycle
     * @param cycle the cycle
     */
    public void setCycle(String cycle ) {
        cycle_ = cycle;
    }
    /**
     * gets the cycle
     * @return the cycle
     */
    public String getCycle( ) {
        return cycle_;
    }
    
    /**
     * sets the period
     * @param period the period
     */
    public void setPeriod(int period ) {
        period_ = period;
    }
    /**
     * gets the period
     * @return the period
     */
    public int getPeriod( ) {
        return period_;
    }
    
    /**
     * sets the affiliation
     * @param affiliation the affiliation
     */
    public void setAffiliation( String affiliation) {
        affiliation_ = affiliation;
    }
    /**
     * gets the affiliation
     * @return the affiliation
     */
    public String getAffiliation( ) {
        return affiliation_;
    }
    

    
    
}
