/*
 * A business object recording one affiliation: a period, a cycle id with a display label, a
 * country code and an institution. Each setter except setCycleLabel fires a property change, which
 * through BusinessObject also refreshes the last modified time.
 */
package org.renvivel.ohs.dfs;

public class Affiliation extends BusinessObject {
  

  
  private int period_;  

  private int cycleId_;
  
  private String cycleLabel_ = "";
  
  private String country_code_ = "";
  
  private String institution_ = "";
  
  public Affiliation() {
  }
  
  /**
   * Goes through the setters, so construction fires one change event per field.
   */
  public Affiliation( long id,
                      int period, 
                      int cycleId, 
                      String countryCode, 
                      String inst ) {
    setId(id);
    setPeriod(period);
    setCycleId(cycleId);
    setCountryCode(countryCode);
    setInstitution(inst);
  }
  
  public int getPeriod() {
    return period_;
  }

  public void setPeriod( int period ) {
    period_ = period;
    firePropertyChangeEvent();
  }

  public int getCycleId() {
    return cycleId_;
  }
  
  public String getCycleLabel() {
    return cycleLabel_;
  }
  
  public void setCycleLabel( String cycleLabel ) {
    cycleLabel_ = cycleLabel;
  }

  public void setCycleId( int cycleId ) {
    cycleId_ = cycleId;
    firePropertyChangeEvent();
  }

  public String getCountryCode() {
    return country_code_;
  }

  public void setCountryCode( String country_code ) {
    country_code_ = country_code;
    firePropertyChangeEvent();
  }

  public String getInstitution() {
    return institution_;
  }

  public void setInstitution( String inst ) {
    institution_ = inst;
    firePropertyChangeEvent();
  } 
  
  
    
  public Object accept( BusinessVisitor v, Object data ) {
    return null;
  }

  /**
   * Equal when id, period and cycle id all match; country, institution and label are not compared.
   * A null or non-Affiliation argument makes the cast or call throw, and the exception is printed
   * and answered with false.
   */
  public boolean equals(Object obj) {
    boolean sameId, samePeriod, sameCycle;
    sameId = false;
    samePeriod = false;
    sameCycle = false;
    try {
        Affiliation aff = (Affiliation) obj;
        sameId = aff.getId()==getId() ? true : false;
        samePeriod = aff.getPeriod()==getPeriod() ? true : false;
        sameCycle = aff.getCycleId()==getCycleId() ? true : false;
        return (sameId && samePeriod && sameCycle);
      } catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
  }

}
