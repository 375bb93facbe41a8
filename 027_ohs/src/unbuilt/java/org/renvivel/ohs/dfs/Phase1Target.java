package org.renvivel.ohs.dfs;

/**
 * Target defined within a phase 1 proposal.
 */
public class Phase1Target extends BusinessObject {

    /**
     * Setters for coordinates, equinox, user comment and reference star fire a property change
     * event. Those for magnitude, diameter, name, run references, ids and time on target do not,
     * so listeners never hear of those changes.
     */
    private static final long    serialVersionUID = 1L;
    private static final int     DEFAULT_EQUINOX = 2000;
        
    /* Primary key of the target. */
    private int targetId_ = 0;            
    
    /* PROG_ID of the programme */
    private long progId_ = 0L;            
    private String refStar_ = "";         // Target's reference star id
    /**
     * The numeric and string forms of right ascension and declination are stored separately;
     * setting one never updates the other.
     */
    private long ra_ = 0;               // Right ascension.
    private String raString_ = "";
    private long dec_ = 0;              // Declination.
    private String decString_ = "";
    private int timeOnTarget_ = 0;          // Requested integration time.
    /**
     * Stays 2000 until setEquinox is called.
     */
    private double equinox_ = DEFAULT_EQUINOX; // Default equinox.
    private String userComments_ = "";    // Comments to target
    private String runReferences_ = "";  // Additional comment, like Run1
    private String itemName_ = "";        // Catalog or common name of target
    private String diameter_ = "";        // Diameter (angular extension) of target 
    private String magnitude_ = "";       // Object magnitude
    /**
     * Unlike the other string fields this starts as null, so getTimeOnTargetString returns null
     * until it is set.
     */
    private String timeOnTargetString_;   // Stores time on target value as a string

    /** 
     * Sets Right Ascension.
     */
    public void setRa(long ra) {
        this.ra_ = ra;
        this.firePropertyChangeEvent();
    }
    

    /** 
     * Sets Right Ascension in string format.
     */
    public void setRaString(String raString) {
        this.raString_ = raString;
        this.firePropertyChangeEvent();
    }
    

    /** 
     * Gets Right Ascension.
     */
    public long getRa() {
        return ra_;
    }

    /** Gets Right Ascension in string format */
    public String getRaString() {
        return raString_;
    }


    /** 
     * Sets Declination.
     */
    public void setDeclination( long dec ) {
        this.dec_ = dec;
        this.firePropertyChangeEvent();
    }

    public void setDeclinationString( String decString ) {
        this.decString_ = decString;
        this.firePropertyChangeEvent();
    }
    
    /**
     * Gets Declination.
     */
    public long getDeclination() {
        return dec_;
    }

    /** Gets Declination in string format */
    public String getDeclinationString() {
        return decString_;
    }

    public void setEquinox( double equinox ) {
        this.equinox_ = equinox;
        this.firePropertyChangeEvent();
    }
    
    /**
     * Returns the equinox of the coordinates.
     * @return The equinox of the coordinates.
     */
    public double getEquinox() {
        return this.equinox_; 
    }
    

    /** Sets a user supplied comment */
    public void setUserComment( String newValue ) {
        this.userComments_ = newValue;
        this.firePropertyChangeEvent();
    }


    /** 
     * Returns user comment of current target.
     * @return user comments.
     */
    public String getUserComment() {
        return userComments_;
    }


    @Override
    public Object accept( BusinessVisitor visitor, Object arg ) {
        // Returns null without calling the visitor.
        return null;
    }

    /**
     * @param magnitude a String representing the magnitude.
     */
    public void setMagnitude(String magnitude) {
        this.magnitude_ = magnitude;
    }

    /**
     * @return a String representing the magnitude.
     */
    public String getMagnitude() {
        return this.magnitude_;
    }

    /**
     * @param diameter is a String representing the angular diameter of the target
     */
    public void setDiameter(String diameter) {
        this.diameter_ = diameter;
    }

    /**
     * @return a String either empty or representing the angular diameter. 
     */
    public String getDiameter() {
        return this.diameter_;
    }

    /**
     * @param itemName the common or catalog name of target 
     */
    public void setItemName(String itemName) {
        this.itemName_ = itemName;
    } 

    /**
     * @return a String representing the catalog or common name of target
     */
    public String getItemName() {
        return this.itemName_;
    }

    /**
     * Sets the run references of the target.
     */
    public void setRunReferences(String runReferences) {
        this.runReferences_ = runReferences;
    } 

    /**
     * @return a String storing the run references
     */
    public String getRunReferences() {
        return this.runReferences_;
    }
    
    /**
     * Sets the Reference Star identifier used to calculate offsets of the 
     * target.
     *
     * @param refStar, The Reference star identifier.
     */
    public void setReferenceStar( String refStar ) {
        this.refStar_ = refStar;
        this.firePropertyChangeEvent();
    }


    /**
     * Gets the Reference Star identifier.
     *
     * @return The Reference Star identifier.
     */
    public String getReferenceStar() {
        return this.refStar_;
    }

    /**
     * Does nothing.
     */
    public void addReferenceStar( String tgt ) {
    }

 
    @Override
    public void postProecess() {

    }
     
    /** Sets the target id key */
    public void setTargetId(int i) {
        // Fires no event, so changing the key is not reported to listeners.
        targetId_ = i;
        
    }

    /** @returns the target id key */
    public int getTargetId() {
        return targetId_;
    }
    
    /** Sets the PROG_ID */    
    public void setProgId( long progId_ ) {
        this.progId_ = progId_;
    }

    /** @returns the PROG_ID */    
    public long getProgId() {
        return progId_;
    }

    public void setTimeOnTarget( int timeOnTarget_ ) {
        this.timeOnTarget_ = timeOnTarget_;
    }

    public int getTimeOnTarget() {
        return timeOnTarget_;
    }

    public void setTimeOnTargetString( String timeOnTargetString ) {
        this.timeOnTargetString_ = timeOnTargetString;
    }

    public String getTimeOnTargetString() {
        return timeOnTargetString_;
    }
    
}
