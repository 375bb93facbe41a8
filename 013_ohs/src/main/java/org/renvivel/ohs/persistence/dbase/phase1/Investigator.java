package org.renvivel.ohs.persistence.dbase.phase1;

import java.util.Vector;

/**
 * Dataclass corresponding closely to the contents of the database 
 * Shortcuts to the user table, user_affiliations table and an investigator id.
 */
public class Investigator
{
    /**
     * Fields start as 0, null and false. affils_ stays null unless it is filled, as
     * getBasicInvestigatorInfo does with a single entry.
     */
    public Investigator ()
    {
    }

    /**
     * Sets userID.
     * @param userID a userID
     */
    public void setUserId (int userID)
    {
        userID_ = userID;
    }

    /**
     * @return userID.
     */
    public int getUserId()
    {
        return userID_;
    }

    /**
     * Sets userInitials.
     * @param userInitials a userInitials
     */
    public void setInitials(String userInitials)
    {
        initials_ = userInitials;
    }

    /**
     * @return userInitials.
     */
    public String getInitials()
    {
        return initials_;
    }

    /**
     * Sets userSurnameDL.
     * @param userSurnameDL a userSurnameDL
     */
    public void setSurnameDL(String userSurnameDL)
    {
        surnameDL_ = userSurnameDL;
    }

    /**
     * @return userSurnameDL.
     */
    public String getSurnameDL()
    {
        return surnameDL_;
    }

    /**
     * Sets userSurname.
     * @param userSurname a userSurname
     */
    public void setSurname(String userSurname)
    {
        // The surname is stored in surnameL_, which getSurname returns.
        surnameL_ = userSurname;
    }

    /**
     * @return userSurname.
     */
    public String getSurname()
    {
        return surnameL_;
    }

    /**
     * Sets userIgnored.
     * @param userIgnored a userIgnored
     */
    public void setIgnored(int userIgnored)
    {
        ignored_ = userIgnored;
    }

    /**
     * @return userIgnored.
     */
    public int getIgnored()
    {
        return ignored_;
    }

    /**
     * The EsoUsersDBIO queries never set isRef_ or hasOBs_; isReferee and hasObsBlocks give the
     * matching values.
     */
    public void setRef (boolean isRef)
    {
	isRef_ = isRef;
    }

    public boolean isRef()
    {
	return isRef_;
    }

    public void setObsBlockOwner (boolean isObsBlockOwner)
    {
	hasOBs_ = isObsBlockOwner;
    }

    public boolean isObsBlockOwner()
    {
	return hasOBs_;
    }


    /**
     * Fields are public and are also written directly, not only through the setters;
     * getBasicInvestigatorInfo assigns affils_ that way.
     */
    public int userID_;
    public String initials_;
    public String surnameDL_;
    public String surnameL_;
    public int ignored_;

    // Set to true if there is a row in the OB table for this user.
    public boolean hasOBs_;

    // Set to true if present in REF table.
    public boolean isRef_;

    public Vector affils_;
}
