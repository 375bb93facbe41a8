/*
 * Carries one row of user affiliation data: a user id, country, cycle, period and affiliation.
 * Each value sits in a public field with a matching getter and setter. Direct field access and the
 * accessors read and write the same state. A new object starts with id and period at zero and the
 * three strings null until set.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

public class UserAffiliation
{
    public int      userID_;
    public String   country_;
    public String   cycle_;
    /**
     * Period is an int, so a row whose period was never set reads as 0, not null as cycle would.
     */
    public int      period_;
    public String   affiliation_;

    /**
     * Set the user ID to be used in the current row.
     *
     * @param      id   the ID.
     */
    public void setUserId( int id )
    {
        userID_ = id;
    }

    /**
     * Return the user id of the current row.
     */
    public int getUserId()
    {
        return userID_;
    }

    /**
     * Set the country for the current row.
     *
     * @param      country   the country reference.
     */
    public void setCountry( String country )
    {
        // Setters store the reference as given, with no trimming or null check, so " FR" and "FR"
        // stay distinct values.
        country_ = country;
    }

    /**
     * Return the country of the current row.
     */
    public String getCountry()
    {
        return country_;
    }

    /**
     * Set the cycle to be used in the current row.
     *
     * @param      cycle   the cycle reference.
     */
    public void setCycle( String cycle )
    {
        cycle_ = cycle;
    }

    /**
     * Return the cycle of the current row.
     */
    public String getCycle()
    {
        return cycle_;
    }

    /**
     * Set the period to be used in the current row.
     *
     * @param      period   the period reference.
     */
    public void setPeriod( int period )
    {
        period_ = period;
    }

    /**
     * Return the period of the current row.
     */
    public int getPeriod()
    {
        return period_;
    }

    /**
     * Set the affiliation to be used in the current row.
     *
     * @param      affiliation   the affiliation reference.
     */
    public void setAffiliation( String affiliation )
    {
        affiliation_ = affiliation;
    }

    /**
     * Return the affiliation of the current row.
     */
    public String getAffiliation()
    {
        return affiliation_;
    }

}
