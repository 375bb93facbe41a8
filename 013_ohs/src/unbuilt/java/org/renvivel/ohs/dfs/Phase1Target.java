/*
 * Holds the data for one phase 1 target: coordinates, equinox, comments, reference star and
 * descriptive text. Right ascension and declination are each kept twice, as a long and as a
 * string, and the two forms are set separately. Setters for the coordinates, equinox, user comment
 * and reference star call the inherited firePropertyChangeEvent; setters for magnitude, diameter,
 * item name, run references, target id, programme id and time on target only store the value.
 */
package org.renvivel.ohs.dfs;

public class Phase1Target extends BusinessObject {
	
	/**
	 * Used as the starting equinox, stored as a double, so a new target reads 2000.0 until
	 * setEquinox is called.
	 */
	private static final int DEFAULT_EQUINOX = 2000;

	private int targetId_ = 0;
	
	private int timeOnTarget_ = 0;

	private long progId_ = 0;
	
	private String refStar_ = "";
	
	/**
	 * Setting ra_ does not update raString_, nor the reverse; callers keep the two in step.
	 */
	private long ra_ = 0;
	
	private String raString_ = "";
	
	private long dec_ = 0;

	private String decString_ = "";	
	
	private double equinox_ = DEFAULT_EQUINOX;
	
	private String userComments_ = "";
	
	private String runReferences_ = "";
	
	private String itemName_ = "";
	
	private String diameter_ = "";
	
	private String magnitude_ = "";
	
	/** Creates a new instance of Phase1Target */
	public Phase1Target() {
		
	}
	
	public void setRa(long ra) {
		ra_ = ra;
		// Fired after the field is stored, so listeners already see the new value.
		firePropertyChangeEvent();
	}
	
	public void setRaString(String raString) {
		raString_ = raString;
		firePropertyChangeEvent();
	}	
	
	public long getRa() {
		return ra_;
	}
	
	public String getRaString() {
		return raString_;
	}
	
	public void setDeclination(long dec) {
		dec_ = dec;
		firePropertyChangeEvent();
	}
	
	public void setDeclinationString(String decString) {
		decString_ = decString;
		firePropertyChangeEvent();
	}	
	
	public long getDeclination() {
		return dec_;
	}
	
	public String getDeclinationString() {
		return decString_;
	}	
	
	public void setEquinox(double equinox) {
		equinox_ = equinox;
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
	
	/**
	 * Returns null and never calls the visitor.
	 */
	public Object accept(BusinessVisitor visitor, Object arg) {
		return null;
	}
	
	/**
	 * Stores the text as given and fires no change event, unlike the coordinate setters.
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
	
	/**
	 * Changing the id fires no event, so listeners are not told of it.
	 */
	public void setTargetId(int i) {
		targetId_ = i;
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
	
	public void setTimeOnTarget(int timeOnTarget_) {
		this.timeOnTarget_ = timeOnTarget_;
	}
	
	public int getTimeOnTarget() {
		return timeOnTarget_;
	}
	
	/**
	 * Leaves the object unchanged; setReferenceStar is what stores a reference star.
	 */
	public void addReferenceStar(String refStar) {
	}
	
	public void postProecess() {
	}	
	
}
