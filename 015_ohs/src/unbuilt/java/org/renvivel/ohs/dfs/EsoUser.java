/*
 * Holds a user's names, password, ignore flag and a list of affiliations, with one affiliation
 * chosen as current by its index. Each setter stores its value and then fires a property change
 * event. getCurrAffiliation and getCountryCode both read the affiliation at the current index.
 * Both yield null when that index lies outside the list, as with the starting value of -1.
 */
package org.renvivel.ohs.dfs;

import java.util.Vector;

/**
 * This class contains data for ESO users.
 */
public class EsoUser extends BusinessObject {
	private String itemName_ = "";
	private String surname_ = "";
	private String surnameDL_ = "";
	private String password_ = "";
	private boolean ignored_ = false;
	
	/**
	 * Index into affiliation; -1 means none is chosen.
	 */
	private int currAffiliationId_ = -1;
	Vector affiliation = new Vector();

	public String getItemName() {
		return itemName_;
	}
	
	public void setItemName(String s) { 
		itemName_ = s;
		firePropertyChangeEvent();
	}

	public String getSurname() {
		return surname_;
	}
	
	public void setSurname(String surname) { 
		surname_ = surname;
		firePropertyChangeEvent();
	}
	
	public String getSurnameDL() {
		return surnameDL_;
	}
	
	public void setSurnameDL(String surname) { 
		surnameDL_ = surname;
		firePropertyChangeEvent();
	}

	public String getPassword() {
		return password_;
	}
	
	public void setPassword(String password) { 
		password_ = password;
		firePropertyChangeEvent();
	}

	public boolean getIgnored() {
		return ignored_;
	}
	
	public void setIgnored(boolean ignored) { 
		ignored_ = ignored;
		firePropertyChangeEvent();
	}

	public Affiliation[] getAffiliation() {
		Affiliation[] temp = new Affiliation[affiliation.size()];
		affiliation.copyInto(temp);
		return temp;
	}
	
	public void setCurrAffiliation(int currId) { 
		// Negative values are ignored, yet the change event still fires.
		if (currId >= 0)
			currAffiliationId_ = currId;
		firePropertyChangeEvent();
	}
	
	public Affiliation getCurrAffiliation() {
		Affiliation aff = null;
		if(currAffiliationId_ >= 0 && currAffiliationId_ < affiliation.size())
			aff = (Affiliation) affiliation.elementAt(currAffiliationId_);
		return aff;
	}
	
	public String getCountryCode() {
		String temp = null;
		if(currAffiliationId_ >= 0 && currAffiliationId_ < affiliation.size()) {
			temp = ((Affiliation) affiliation.elementAt(currAffiliationId_)).getCountryCode();
		}
	 	return temp;
	}
	
	public void setAffiliation(Affiliation[] affs) { 
		// A null array keeps the old list; otherwise a fresh vector replaces it. The current index
		// is not reset, so it may now fall outside the new list and make getCurrAffiliation return
		// null.
		if (affs != null) {
			affiliation = new Vector();
			for (int i=0; i< affs.length; i++) {
				affiliation.addElement(affs[i]);
			}
		}
		firePropertyChangeEvent();
	}

    public Object accept(BusinessVisitor visitor, Object toReplace) {
        // Returns null without calling the visitor.
        return null;
    }

	/**
     * Overwrites Object method.
     */
	public boolean equals(Object other) {
		boolean retValue = false;
		// Users are equal when their ids match. A null or non-user argument makes the cast or
		// getId throw, which is caught and yields false.
		try {
			EsoUser anObject = (EsoUser) other;
			long objectId = anObject.getId();
			retValue = (objectId == this.getId());
		} catch (Exception e) {
			retValue = false;
			e.printStackTrace();
		}
	
		return retValue;
	
	}
}
