/*
 * Holds one target entry as plain fields with getters and setters: identifiers, right ascension
 * and declination each kept as a long and as a separate string, equinox, time on target and
 * free-text descriptors. The coordinate, equinox, comment and reference-star setters store the
 * value and then call the inherited firePropertyChangeEvent, while the other setters only assign.
 * No setter derives one field from another, so the numeric and string forms must be set separately
 * to stay consistent. accept returns null without using the visitor.
 */
package org.renvivel.ohs.dfs.phase1;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * Represents an entry of the Taget table;
 * 
 */

public class Phase1Target extends BusinessObject {

	private static final long serialVersionUID = 1L;

	/**
	 * An int widened to 2000.0 when it initialises equinox_; setEquinox can replace it with any
	 * value.
	 */
	private static final int DEFAULT_EQUINOX = 2000;

	private int targetId_ = 0;

	private long progId_ = 0;

	private String refStar_ = "";

	/**
	 * Independent of raString_, as dec_ is of decString_: each setter updates only its own field,
	 * never the other form.
	 */
	private long ra_ = 0;

	private String raString_ = "";

	private long dec_ = 0;

	private String decString_ = "";

	private int timeOnTarget_ = 0;

	private double equinox_ = DEFAULT_EQUINOX;

	private String userComments_ = "";

	private String runReferences_ = "";

	private String itemName_ = "";

	private String diameter_ = "";

	private String magnitude_ = "";

	public void setRa(long newValue) {
		ra_ = newValue;
		firePropertyChangeEvent();
	}
	
	public void setRaString(String newValue) {
		raString_ = newValue;
		firePropertyChangeEvent();
	}

	public long getRa() {
		return ra_;
	}

   public String getRaString() {
        return raString_;
   }

	public void setDeclination(long newValue) {
		dec_ = newValue;
		firePropertyChangeEvent();
	}

    public void setDeclinationString(String newValue) {
        decString_ = newValue;
        firePropertyChangeEvent();
    }
    
	public long getDeclination() {
		return dec_;
	}

    public String getDeclinationString() {
        return decString_;
    }

	public void setEquinox(double newValue) {
		equinox_ = newValue;
		firePropertyChangeEvent();
	}

	public double getEquinox() {
		return equinox_;
	}

	public void setUserComment(String newValue) {
		userComments_ = newValue;
		firePropertyChangeEvent();
	}

	public String getUserComment() {
		return userComments_;
	}

	public Object accept(BusinessVisitor visitor, Object arg) {
		return null;
	}

	public void addReferenceStar(String radecString) {

	}

	/**
	 * This setter, and those for diameter, item name, run references, target id, programme id and
	 * time on target, assign the value without firing a property change event.
	 */
	public void setMagnitude(String magnitude_) {
		this.magnitude_ = magnitude_;
	}

	public String getMagnitude() {
		return magnitude_;
	}

	public void setDiameter(String diameter_) {
		this.diameter_ = diameter_;
	}

	public String getDiameter() {
		return diameter_;
	}

	public void setItemName(String itemName_) {
		this.itemName_ = itemName_;
	}

	public String getItemName() {
		return itemName_;
	}

	public void setRunReferences(String runReferences_) {
		this.runReferences_ = runReferences_;
	}

	public String getRunReferences() {
		return runReferences_;
	}

	public void setReferenceStar(String refStar) {
		refStar_ = refStar;
		firePropertyChangeEvent();
	}

	public String getReferenceStar() {
		return refStar_;
	}

	public void setTargetId(int targetId) {
		targetId_ = targetId;
	}

	public int getTargetId() {
		return targetId_;
	}

	public void setProgId(long progId_) {
		this.progId_ = progId_;
	}

	public long getProgId() {
		return progId_;
	}

	public void postProecess() {
	}

	public void setTimeOnTarget(int timeOnTarget_) {
		this.timeOnTarget_ = timeOnTarget_;
	}

	public int getTimeOnTarget() {
		return timeOnTarget_;
	}

    /**
     * Starts null, unlike the string fields above that start empty, and is never derived from
     * timeOnTarget_.
     */
    private String  timeOnTargetString_;

	public void setTimeOnTargetString(String timeOnTargetString) {
		timeOnTargetString_ = timeOnTargetString;
	}

	public String  getTimeOnTargetString() {
		return timeOnTargetString_;
	}

}
