package org.renvivel.ohs.dfs.phase1;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * This business object maintains information about a users 
 * institutions affiliation.
 */

public class Affiliation extends BusinessObject implements Comparable<Object> {
  private static final long serialVersionUID = 1L;
  
  /**
   * This public static field is not final, so any code can reassign it.
   */
  public static long DEFAULT_ACCESSED_TIME = 0;
  private long accessedLetter_ = 0;
  
  
  /**
   * Maximum length of the string values.
   */
  private final static int MAX_VARCHAR = 255;

  /**
   * Id of the User business object.
   */
  private long userId_;

  /**
   * Period in which this affiliation was set. 
   */
  private int period_ = 0;

  /**
   * Cycle in which this affiliation was set.
   */
  private int cycleId_ = 0;

  /**
   * The six-argument constructor never sets this, so it stays empty there.
   */
  private String cycleLabel_ = "";

  /**
   * Country where the user was during this cycle.
   */
  private String country_code_ = "";

  /**
   * Institution where the user was during this cycle.
   */
  private String institution_ = "";

  /** 
   * Code of this institution.
   */
  private String institutionCode_ = "";

  /**
   * Constructor. 
   *
   */
  public Affiliation() {
  }

  /**
   * Constructor. 
   *
   */
  public Affiliation(long id,
                     Cycle cycle,
                     String country_code,
                     String institution,
                     long accessedLetter) {

    // set the id of this object
    this.setId(id);

    // set the id of the user 
    this.setUserId(id);

    // set the period
    this.setPeriod(cycle.getPeriod());

    // set the cycle id 
    this.setCycleId(cycle.getCycleId());
    
    // set the cycle label
    this.setCycleLabel(cycle.getLabel());

    // set the country code
    this.setCountryCode(country_code);

    // set the institution
    this.setInstitution(institution);
    
    //set the accessed letter timestamp
    this.setAccessedLetter(accessedLetter);
  }

  /**
   * Constructor. 
   *
   */
  public Affiliation(long id,
                     int period,
                     int cycleId,
                     String country_code,
                     String institution,
                     long accessedLetter) {

    // set the id of this object
    this.setId(id);

    // set the id of the user 
    this.setUserId(id);

    // set the period
    this.setPeriod(period);

    // set the cycle id 
    this.setCycleId(cycleId);

    // set the country code
    this.setCountryCode(country_code);

    // set the institution
    this.setInstitution(institution);
    
    //set the accessed letter timestamp
    this.setAccessedLetter(accessedLetter);
  }
  
  // *************************** Setter/ Getter methods
  /**
   * Sets the id of the user for this affiliation.
   */
  public void setUserId(long id) {
    this.userId_ = id;
  }

  /**
   * Gets the id of the user for this affiliation.
   */
  public long getUserId() {
    return this.userId_;
  }

  /**
   * Gets the period for this affiliation.
   */
  public int getPeriod() {
    return this.period_;
  }

  /**
   * Sets the period for this affiliation.
   */
  public void setPeriod(int newValue) {
    this.period_ = newValue;
    super.firePropertyChangeEvent();
  }

  /**
   * Gets the cycle id for this affiliation.
   */
  public int getCycleId() {
    return this.cycleId_;
  }

  /**
   * Gets the cycle label for this affiliation.
   */
  public String getCycleLabel() {
    return this.cycleLabel_;
  }

  /**
   * Sets the cycle lablel for this affiliation.
   */
  public void setCycleLabel(String newValue) {
    // Unlike the other setters, this one fires no property change event and does not trim the
    // value.
    this.cycleLabel_ = newValue;
  }

  /**
   * Sets the cycle for this affiliation.
   */
  public void setCycleId(int newValue) {
    this.cycleId_ = newValue;

    super.firePropertyChangeEvent();
  }
  
  /**
   * Get the country code for this affiliation.
   */
  public String getCountryCode() {
    return this.country_code_;
  }

  /**
   * Set the country code for this cycle.
   */
  public void setCountryCode(String newValue) {
    // get the maximum length of the String
    final int maxLength = Affiliation.MAX_VARCHAR;

    // compute substring
    this.country_code_ = this.getSubString(newValue, maxLength);

    super.firePropertyChangeEvent();
  }

  /**
   * Get a substring of the given String with a maximum length.
   * @param value String from which the substring should be generated.
   * @param maxLength the maximum length of the substring.
   * @return a String which is maximum of maxLength lenghth.
   */
  private String getSubString(String value,
                      int maxLength) {

    // handle nulls
    if (value == null) {
      // A null value is stored as an empty string, so the string fields never hold null after a
      // setter runs.
      value = "";
    }

    // compute the maximum length
    if (value.length() <= maxLength) {
      // Strings no longer than the limit are kept whole; longer ones keep their first maxLength
      // characters, e.g. a 300-character value keeps its first 255.
      maxLength = value.length();
    }

    return value.substring(0, maxLength);
  }

  /**
   * Get the institution for this cycle.
   */
  public String getInstitution() {
    return this.institution_;
  }

  /** 
   * Institution code.
   */
  public String getInstitutionCode() {
    return institutionCode_;
  }

  /**
   * Set the institution for this cycle.
   */
  public void setInstitution(String newValue) {
    // get the maximum length of the String
    final int maxLength = Affiliation.MAX_VARCHAR;

    // compute substring
    this.institution_ = this.getSubString(newValue, maxLength);

    super.firePropertyChangeEvent();
  }
  
  
  /** 
   * Set the institution code for this cycle.
   */
  public void setInstitutionCode(String newValue) {
    // get the maximum length of the String
    final int maxLength = Affiliation.MAX_VARCHAR;

    // compute substring
    this.institutionCode_= this.getSubString(newValue, maxLength);

    super.firePropertyChangeEvent();
  }
  
  // ****************************************** Overriding of the 
  // default methods 
  /**
   * Visitor support is not implemented; always returns null.
   */
  public Object accept(BusinessVisitor v,
                      Object arg) {

    return null;
  }

  /**
   * Overrides the default equals method to get the correct comparison
   * of the various objects.
   */
  public boolean equals(Object obj) {

    boolean ret = false;

    boolean retId = false;
    boolean retPeriod = false;
    boolean retCycle = false;

    try {
      // A null argument casts without error and then throws on the first getter; that exception,
      // or a failed cast, is caught here and yields false.
      Affiliation user = (Affiliation)obj;

      // Two affiliations are equal only when id, period and cycle id all match; cycle label,
      // country and institution are not compared.
      retId = user.getId() == this.getId();
      retPeriod = user.getPeriod() == this.getPeriod();
      retCycle = user.getCycleId() == this.getCycleId();

      ret = (retId && retPeriod && retCycle) ? true : false;

    } catch (Exception e) {
      ret = false;
      e.printStackTrace();
    }

    return ret;
  }

  /**
   * No post process method is defined.
   */
  public void postProecess() {
  }

  public long getAccessedLetter() {
    return accessedLetter_;
  }

  /**
   * No property change event is fired here, unlike for period, cycle and the string fields.
   */
  public void setAccessedLetter(long accessedLetter_) {
    this.accessedLetter_ = accessedLetter_;
  }

  
  /**
   * Orders affiliations by their cycle id.
   */
  public int compareTo(Object obj) {
    
    // Non-affiliation arguments throw instead of returning a value, so a TreeSet must hold only
    // Affiliation objects.
    if (obj instanceof Affiliation) {
      Affiliation affil = (Affiliation)obj;
      // The cycle id difference gives the order, e.g. cycle 5 against cycle 3 returns 2, so the
      // affiliation with the higher cycle sorts later.
      int result = this.getCycleId() - affil.getCycleId();
      return result;
    } 
    
    throw new ClassCastException("Not an affiliation obj:" + obj);
  }

}
