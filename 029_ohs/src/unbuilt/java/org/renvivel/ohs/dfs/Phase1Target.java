package org.renvivel.ohs.dfs;

/**
 * Only setRa, setDeclination, setEquinox and setUserComment fire property change events. The other
 * setters do not.
 */
public class Phase1Target extends BusinessObject {

    private int targetId_;
    private long progId_;
    private String refStar_;
    /**
     * Right ascension and declination are held as long values, so callers must agree on the unit.
     */
    private long ra_;
    private long dec_;
    private double equinox_ ;
    private String userComments_;

        private String runReferences_;
    private String itemName_;
    private String diameter_;
    private String magnitude_;

    /**
    * Set attribute Ra
    */
      public void setRa(long ra) {
	ra_ = ra;
	firePropertyChangeEvent();
    }
    /**
    * Get the value of Ra.
    * @return value of Ra.
    */
      public long getRa() {
	return ra_;
    }
    /**
    * Set attribute Declination
    */
     public void setDeclination(long dec) {
	dec_ = dec;
	firePropertyChangeEvent();
    }
    /**
    * Get the value of Declination.
    * @return value of Declination.
    */
     public long getDeclination() {
	return dec_;
    }
    /**
    *  Set attribute Equinox
    */
     public void setEquinox(double equinox) {
	equinox_ = equinox;
	firePropertyChangeEvent();
    }
    /**
     * Get the value of Equinox.
     * @return value of Equinox.
     */
     public double getEquinox() {
	return equinox_;
    }

    /**
     * Set attribute UserComments
     */
     public void setUserComment(String userComments) {
	userComments_ = userComments;
	firePropertyChangeEvent();
    }
     /**
      * Get the value of UserComments.
      * @return value of UserComments.
      */

     public String getUserComment() {
	return userComments_;
    }

    
    /**
     * Visitors are not supported by this object
     * @return always null
     */
    public Object accept(BusinessVisitor visitor, Object context) {
	return null;
    }


    /**
     * Set magnitude
     */
    public void setMagnitude(String magnitude) {
	magnitude_ = magnitude;
    }
    /**
     * Get the value of magnitude
     */
    public String getMagnitude() {
	return magnitude_;
    }

    /**
     * Set diameter
     */
    public void setDiameter(String diameter) {
	diameter_ = diameter;
    }
    /**
     * Get the value of diameter
     */
    public String getDiameter() {
	return diameter_;
    }

    /**
     * Set itemName
     */
     public void setItemName(String itemName) {
	itemName_ = itemName;
    }
    /**
     * Get the value of itemName
     */
    public String getItemName() {
	return itemName_;
    }

    /**
     * Set runReferences
     */
     public void setRunReferences(String runReferences) {
	runReferences_ = runReferences;
    }


    /**
     * Get the value of runReferences
     */
    public String getRunReferences() {
	return runReferences_;
    }

    /**
     * Set referenceStar
     */
     public void setReferenceStar(String referenceStar) {
	refStar_ = referenceStar;
    }
    /**
     * Get the value of referenceStar
     */
     public String getReferenceStar() {
	return refStar_;
    }

    /**
     * Set the targetId
     */
    public void setTargetId(int id) {
	targetId_ = id;
    }
    /**
     * Get the value of targetId
     */
     public int getTargetId() {
	return targetId_;
    }

    /**
     * Set the progId
     */
    public void setProgId(long id) {
	progId_ = id;
    }
    /**
     * Get the value of progId_
     */
    public long getProgId() {
	return progId_;
    }

    /** Does nothing. */
    public void addReferenceStar(String referenceStar) {
    }


    public void postProecess() {
    }

    /**
     * All text fields start empty, not null. Ids, coordinates and equinox keep Java defaults of 0.
     */
    private final void this_() {
	refStar_ = "";
	userComments_ = "";
	runReferences_ = "";
	itemName_ = "";
	diameter_ = "";
	magnitude_ = "";
    }

    public Phase1Target() {
	this_();
    }
}
