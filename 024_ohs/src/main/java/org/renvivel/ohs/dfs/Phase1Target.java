package org.renvivel.ohs.dfs;

/**
 * Phase 1 target of a programme. Only setRa, setDeclination, setEquinox and setUserComment fire a
 * property change event; the other setters store the value silently.
 */
public class Phase1Target extends BusinessObject {

	/* Constants */

	private static final int DEFAULT_EQUINOX = 2000;

	/**
	 * Sets the Id.
	 * 
	 * @param targetId The targetId to set
	 * 
	 */
	public void setTargetId(int targetId) {
		this.targetId_ = targetId;
	}

	/**
	 * Returns the targetId.
	 * 
	 * @return int
	 */
	public int getTargetId() {
		return targetId_;
	}

	/**
	 * Sets the programme id.
	 * 
	 * @param progId The progId to set
	 * 
	 */
	public void setProgId(long progId) {
		this.progId_ = progId;
	}

	/**
	 * Returns the progId.
	 * 
	 * @return long
	 */
	public long getProgId() {
		return progId_;
	}

	/**
	 * Sets the reference star.
	 * 
	 * @param refStar The reference star to set
	 * 
	 */
	public void setReferenceStar(String refStar) {
		this.refStar_ = refStar;
	}

	/**
	 * Returns reference star.
	 * 
	 * @return String
	 */
	public String getReferenceStar() {
		return refStar_;
	}

	/**
	 * Sets the reference.
	 * 
	 * @param runReferences The reference to set
	 * 
	 */
	public void setRunReferences(String runReferences) {
		this.runReferences_ = runReferences;
	}

	/**
	 * Returns the references.
	 * 
	 * @return String
	 */
	public String getRunReferences() {
		return runReferences_;
	}

	public void addReferenceStar(String referenceStar) {

	}

	/* Post processor hook */

	public void postProecess() {

	}

	/**
	 * Accepts a BusinessVisitor.
	 * 
	 * @return Object
	 */

	public Object accept(BusinessVisitor businessObjectVisitor, Object arg) {
		return null;
	}

	/**
	 * Sets the ra.
	 * 
	 * @param ra The ra to set
	 */
	public void setRa(long ra) {
		// Right ascension and declination are held as long values, and each change fires a
		// property change event for listeners.
		this.ra_ = ra;
		firePropertyChangeEvent();
	}

	/**
	 * Returns the ra.
	 * 
	 * @return long
	 */
	public long getRa() {
		return ra_;
	}

	/**
	 * Sets the declination.
	 * 
	 * @param declination The declination to set
	 */
	public void setDeclination(long declination) {
		this.dec_ = declination;
		firePropertyChangeEvent();
	}

	/**
	 * Returns the declination.
	 * 
	 * @return long
	 */
	public long getDeclination() {
		return dec_;
	}

	/**
	 * Sets the equinox.
	 * 
	 * @param equinox The equinox to set
	 */
	public void setEquinox(double equinox) {
		this.equinox_ = equinox;
		firePropertyChangeEvent();
	}

	/**
	 * Returns the equinox.
	 * 
	 * @return double
	 */
	public double getEquinox() {
		return equinox_;
	}

	/**
	 * Sets the userComments.
	 * 
	 * @param userComment The userComment to set
	 */
	public void setUserComment(String userComment) {
		this.userComments_ = userComment;
		firePropertyChangeEvent();
	}

	/**
	 * Returns the userComments.
	 * 
	 * @return String
	 */
	public String getUserComment() {
		return userComments_;
	}

	public void setMagnitude(String magnitude) {
		this.magnitude_ = magnitude;
	}

	public String getMagnitude() {
		return magnitude_;
	}

	/**
	 * Sets the diameter.
	 * 
	 * @param diameter The diameter to set
	 */
	public void setDiameter(String diameter) {
		this.diameter_ = diameter;
	}

	/**
	 * Returns the diameter.
	 * 
	 * @return String
	 */
	public String getDiameter() {
		return diameter_;
	}

	/**
	 * Sets the itemName.
	 * 
	 * @param itemName The itemName to set
	 */
	public void setItemName(String itemName) {
		this.itemName_ = itemName;
	}

	/**
	 * Returns the itemName.
	 * 
	 * @return String
	 */
	public String getItemName() {
		return itemName_;
	}

	/**
	 * @return Returns the time on target for this target
	 */

	public int getTimeOnTarget() {
		return timeOnTarget_;
	}

	/**
	 * @param timeOnTarget_ The time on target for this target to set.
	 */
	public void setTimeOnTarget(int timeOnTarget_) {
		// The parameter shares the field's name, so "this." is required. Without it the parameter
		// is assigned to itself and the field stays 0.
		this.timeOnTarget_ = timeOnTarget_;
	}

	/*
	 * Store the id of the target
	 */
	private int targetId_ = 0;

	/*
	 * Store the time on target
	 */
	private int timeOnTarget_ = 0;

	/*
	 * Store the corresponding id of the phase 1 programme
	 */
	private long progId_ = 0;

	/**
	 * Reference star.
	 */
	private String refStar_ = "";

	/**
	 * Right ascension.
	 */
	private long ra_ = 0;

	/**
	 * Declination.
	 */
	private long dec_;

	/**
	 * Equinox.
	 */
	private double equinox_;

	/**
	 * User comments.
	 */
	private String userComments_ = "";

	/**
	 * References.
	 */
	private String runReferences_ = "";

	/* Name for this item */

	private String itemName_ = "";

	/* Diameter */

	private String diameter_ = "";

	/*
	 * The target magnitude
	 */
	private String magnitude_ = "";

	/*
	 * Constructor for class.
	 */

	public Phase1Target() {

		// String fields start as "" rather than null, so their getters return "" until a caller
		// passes null.
		this.ra_ = 0;
		this.dec_ = 0;
		// The equinox defaults to the int constant 2000, widened to 2000.0.
		this.equinox_ = DEFAULT_EQUINOX;
		this.userComments_ = "";
		this.runReferences_ = "";

	}

}
