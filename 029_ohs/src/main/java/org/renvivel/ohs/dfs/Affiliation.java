package org.renvivel.ohs.dfs;

public class Affiliation extends BusinessObject implements Comparable{
	public static long DEFAULT_ACCESSED_TIME = 0;
	private long accessedLetter_;
	private static final int MAX_VARCHAR = 255;
	
   // Holders for attributes
    private long userId_;
    private int period_ = 0;
    private int cycleId_ = 0;
    private String cycleLabel_ = "";
    private String country_code_ ="";
    private String institution_ = "";


    /**
     * Default constructor required by the Java Bean specification
     */
    public Affiliation() {
    	super();
    }


    /**
     * Constructor that sets initial values
     *
     */
    public Affiliation(long userId,
			   int period,
			   int cycleId,
			   String country,
			   String institution,
               long accessTime) {
      // The user id is stored both as the object id and as the user id, and equals compares the
      // object id.
      setId(userId);
      setUserId(userId);
      setPeriod(period);
      setCycleId(cycleId);
      setCountryCode(country);
      setInstitution(institution);
      setAccessedLetter(accessTime);
     }
    
 


    /**
     * Set the user id associated with this affiliation 
     */
    public void setUserId(long userId_) {
      this.userId_ = userId_;
    }
    /**
     * Get the user id associated with this affiliation 
     * 
     */
    public long getUserId() { return userId_;}
    /**
     * Get the period for the affiliation 
     */
    public int getPeriod() {return period_;}

    /**
     * Set the period of the affiliation
     */
    public void setPeriod(int period_) {
	  this.period_ = period_;
	  // Setters that fire an event also refresh the last modified date through BusinessObject.
	  firePropertyChangeEvent();
    }
	/**
     * Get the cycle id for the affiliation . The
     * cycle id points to the particular cycle of regular validity
	 * that the user belongs too.
     */
    public int getCycleId() { return cycleId_;}

   public String getCycleLabel() { return cycleLabel_; }
   
   /**
    * Unlike the other setters this one fires no event, so a label change does not update the last
    * modified date.
    */
   public void setCycleLabel(String cycleLabel_) {
		this.cycleLabel_ = cycleLabel_;
   }
 
	/**
     * Set the cycle id for the affiliation . The
     * cycle id points to the particular cycle of regular validity
	 * that the user belongs too.
     */
     public void setCycleId(int cycleId_) {
		this.cycleId_ = cycleId_;
        firePropertyChangeEvent();
     }	 
    /**
     * Get the country code for this affiliation
     */
     public String getCountryCode() { return country_code_; }
	

    /**
     * Set the country code for this affiliation
     */
     public void setCountryCode(String countryCode){
       // Null becomes an empty string, and longer values are cut to MAX_VARCHAR characters.
       country_code_ = getSubString(countryCode, MAX_VARCHAR);
       firePropertyChangeEvent();
     }

  /**
   * This method trims the <code>value</code> string to have <code>maxLength</code>
   * as maximum length.
   * @param value the <code>String</code> to trim.
   * @param maxLength the maximum legth of the string.
   * @return the sub string with a maximum length set to <code>maxLength</code>.
   */
    private String getSubString (String value, int maxLength) {
        if ( value==null )
            value = "";
        // For example, 300 characters with maxLength 255 keeps the first 255.
        int len = (value.length()<=maxLength) ? value.length() : maxLength;
  
        return value.substring(0, len);
  	}
    /**
     * Get the name of the institution associated witht this affiliation.
     */
    public String getInstitution() { return institution_; }
 
    /**
     * Set the name of the institution associated witht this affiliation.
     */
     public void setInstitution(String institution_){
      this.institution_ = getSubString(institution_, MAX_VARCHAR);
      firePropertyChangeEvent();
     }

 
	public Object accept(BusinessVisitor visitor, Object data) {return null; }
	public boolean equals(Object obj) {
           boolean same = false;
           try {                
             // A null argument or one of another type fails here, is printed, and gives false.
             Affiliation bo = (Affiliation )obj;
             // Same user, same period and same cycle
             same = (bo.getId() == this.getId())
                 && (bo.getPeriod() == this.getPeriod())
                 && (bo.getCycleId() == this.getCycleId());
           }
           catch(Exception ex) {
             same = false;
             ex.printStackTrace();
           }
           return same;
        }
	public void postProecess() { 
	}
	public long getAccessedLetter() {return accessedLetter_;}
	/**
	 * No event is fired, so setting the access time leaves the last modified date unchanged.
	 */
	public void setAccessedLetter(long accessedLetter) {
		this.accessedLetter_ = accessedLetter;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object arg0) {
		int result = 0;
		if(arg0 instanceof Affiliation){
			Affiliation aff = (Affiliation) arg0;
			// Only the cycle id is compared, so ordering can show two affiliations as equal even
			// when equals says they differ.
			result = this.getCycleId() - aff.getCycleId();
		}
		else 
			throw new ClassCastException("Not an affiliation obj:"+arg0);
		return result;
	}
}
