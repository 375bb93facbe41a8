/*
 * Holds one user's affiliation record for a cycle: a user id, a country, a cycle label, a period
 * number and the affiliation text. Each value sits in a public field with a plain getter and
 * setter and no checks.
 */
package org.renvivel.ohs.dbase.phase1;

public class UserAffiliation {
    /**
     * These fields are public, so any caller can set them directly without going through the
     * setters.
     */
    public int userID_;
    public String country_;
    public String cycle_;
    public int period_;
    public String affiliation_;

    public void setUserId(int i) {
        userID_=i;
    }
    public int getUserId() {
        return userID_;
    }
    public void setCountry(String s) {
        country_=s;
    }
    public String getCountry() {
        return country_;
    }
    public void setCycle(String s) {
        cycle_=s;
    }
    public String getCycle() {
        return cycle_;
    }
    public void setPeriod(int i) {
        period_=i;
    }
    public int getPeriod() {
        return period_;
    }
    public void setAffiliation(String s) {
        affiliation_=s;
    }
    public String getAffiliation () {
        return affiliation_;
    }
}
