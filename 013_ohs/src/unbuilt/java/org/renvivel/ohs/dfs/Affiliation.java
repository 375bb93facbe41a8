package org.renvivel.ohs.dfs;

/**
 * The affiliation table record of the  DFS 
 * dictionary
 * @see BusinessObject
 */
public class Affiliation extends BusinessObject implements Comparable {
	/** Defined as 1 by default */
	private static final long serialVersionUID = 1L;

	/** default accessed time*/
	public static long DEFAULT_ACCESSED_TIME = 0L; 

	private long accessedLetter_ = 0L;


	/**allowed varchar size */
	private static final int MAX_VARCHAR = 255;

	/** The user id*/
	private long userId_;

	/** The current period*/
	private int period_ = 0;

	/** The current cycleid*/
	private int cycleId_ = 0;
	
	/** The current cycle label*/
	private String cycleLabel_ = "";

	/** The country code*/
	private String country_code_ = "";
	/** The institution*/
	private String institution_ = "";

	/** Default contructor*/
	public Affiliation() {
	}

	/** creates a new affiliation for the given cycle*/
	public Affiliation(long id, Cycle cycle, String country_code, String institution, long accessedLetter) 
	{		
		// The same id is used as the object id and the user id.
		setId(id); // like ownerId
		setUserId(id);
		// cycle must not be null; period, cycle id and label are all read from it.
		setPeriod(cycle.getPeriod());
		setCycleId(cycle.getCycleId());
		setCycleLabel(cycle.getLabel());
		setCountryCode(country_code);
		setInstitution(institution);
		setAccessedLetter(accessedLetter);
	}	

	/** creates a new affiliation for the given period and cycle id*/
	public Affiliation(long id, int period, int cycleId,  String country_code, String institution, long accessedLetter) 
	{		
		setId(id); // like ownerId
		setUserId(id);
		// This constructor leaves the cycle label empty.
		setPeriod(period);
		setCycleId(cycleId);
		setCountryCode(country_code);
		setInstitution(institution);
		setAccessedLetter(accessedLetter);
	}
	
	/** sets the user Id*/
	public  void setUserId ( long id )
	{
		userId_ = id;
	}	


	/** gets the user Id*/
	public long getUserId ()
	{
		return userId_;
	}

	/**
	 * Returns the current Period
	 */
	public   int getPeriod(){
		return period_;
	}

	/**
	 * Sets the current period
	 */
	public   void setPeriod( int newValue )
	{   
		period_ = newValue;
		// fire a property change event
		firePropertyChangeEvent();
	}

	/**
	 * Returns cycleid
	 * */
	public int getCycleId()
	{
		return cycleId_;
	}

	/**
	 * Returns cycleLabel
	 * */
	public String getCycleLabel()
	{
		return cycleLabel_;
	}

	/**
	 * Sets cycleLabel
	 * */
	public void setCycleLabel(String newValue)
	{
		// Unlike the period and cycle id setters, this fires no change event, so the last modified
		// date is not updated.
		cycleLabel_ = newValue;
	}
	
	/**
	 * Sets the cycleid
	 * */
	public void setCycleId(int newValue)
	{
		cycleId_ = newValue; 
		firePropertyChangeEvent();
	}

	/**
	 * Returns the country  code
	 */
	public  String getCountryCode(){
		return country_code_;
	}

	/**
	 * Sets the country code
	 */
	public  void setCountryCode ( String newValue)
	{
		int maxLength = MAX_VARCHAR;
		// Null is stored as an empty string, and values longer than 255 characters keep only their
		// first 255.
		country_code_ = getSubString(newValue, maxLength);
		firePropertyChangeEvent();
	}

	/**
	 * Returns the value truncated to at most maxLength characters
	 */
	private String getSubString(String value, int maxLength){

		// check null
		if (value == null) value = "" ;

		// check boundary
		if (value.length() <= maxLength) maxLength = value.length();

		// build the return string
		return value.substring(0, maxLength);

	}

	/**
	 * Returns the institution
	 */
	public  String getInstitution(){
		return institution_;
	}

	/**
	 * Sets the institution
	 */
	public  void setInstitution( String newValue )
	{
		int maxLength = MAX_VARCHAR;
		institution_ = getSubString(newValue, maxLength);
		firePropertyChangeEvent();
	}

	/**
	 * Accepts a visitor; does nothing
	 */
	public  Object accept( BusinessVisitor v, Object arg )
	{
		// Visitors are never dispatched to; the result is always null.
		return null;
	}

	/**
	 * Returns true if this equals the other
	 */
	public boolean equals( Object obj  )
	{
		boolean ret = false;
		boolean retId = false;
		boolean retPeriod = false;
		boolean retCycle = false;
		try{
			// A null or non-Affiliation argument throws inside the try; the exception is printed
			// and false returned. Country, institution and label play no part in equality.
			Affiliation user = (Affiliation)obj;
			retId = (user.getId() == getId());
			retPeriod = (user.getPeriod() == getPeriod());
			retCycle =( (user.getCycleId() == getCycleId()) ); 
			ret = retId && retPeriod && retCycle;
		}catch (Exception e){
			ret = false;
			e.printStackTrace();
		}
		return ret;


	}


	/**
	 * Clean up the object
	 * */
	public void postProecess()
	{

	}

	/* 
	 * @return the accessed letter
	 */
	public long getAccessedLetter() {
		return accessedLetter_;
	}

	/* the last accessed letter
	 */
	public void setAccessedLetter(long l) {
		accessedLetter_ = l;
	}


	/* 
	 * Compares by cycle id
	 */
	public int compareTo(Object obj) {

		if( obj instanceof Affiliation )
		{
			Affiliation affil = (Affiliation)obj;
			// Negative when this cycle id is lower, e.g. 5 - 8 = -3 sorts this affiliation first.
			int result = this.getCycleId() - affil.getCycleId();
			return result;
		}
		else
		{
			throw new ClassCastException("Not an affiliation obj:"+obj);
		}



	}
} // end class
