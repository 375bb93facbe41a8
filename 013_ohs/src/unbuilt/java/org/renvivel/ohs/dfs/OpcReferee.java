/*
 * Holds one referee's panel assignment (panel name, subpanel number, cycle), contact details,
 * acronym and chair and member flags. Most setters fire a property change event after storing the
 * value. getAcronymPanel and compareTo both read the acronym, which the constructor sets to an
 * empty string so neither starts from null.
 */
package org.renvivel.ohs.dfs;

import org.apache.log4j.Logger;

public class OpcReferee extends BusinessObject {
	private static Logger stdlog_ = Logger.getLogger(OpcReferee.class);
	static final long serialVersionUID = -7526074509242805287L;
  private String panel_;

  private EsoUser user;

  private int opcSubpanel_;

  private String cycleLabel_;

  private int cycleId_;

  private long userId_;

  private String email_;

  private String refereeAcronym_;

  private boolean chair_;

  private boolean opcMember_;

  /**
   * Only the cycle label, email and acronym start as empty strings; panel_ and user stay null and
   * the numeric and boolean fields keep their zero defaults.
   */
  public OpcReferee() {
    cycleLabel_ = "";
    email_ = "";
    refereeAcronym_ = "";
  }

  public String getPanel() {
    return panel_;
  }

  public void setPanel(String newValue) {
    panel_ = newValue;
    firePropertyChangeEvent();
  }

  public EsoUser getUser() {
    return user;
  }

  public int getOpcSubpanel() {
    return opcSubpanel_;
  }

  public void setOpcSubpanel(int newValue) {
    opcSubpanel_ = newValue;
    firePropertyChangeEvent();
  }

  public String getCycleLabel() {
    return cycleLabel_;
  }

  /**
   * Unlike the other setters here, this one fires no property change event.
   */
  public void setCycleLabel(String newValue) {
    cycleLabel_ = newValue;
  }

  public int getCycleId() {
    return cycleId_;
  }

  public void setCycleId(int newValue) {
    cycleId_ = newValue;
    firePropertyChangeEvent();
  }

  public long getUserId() {
    return userId_;
  }

  public void setUserId(long newValue){
    userId_ = newValue;
    firePropertyChangeEvent();
  }

  public String getEmail() {
    return email_;
  }

  public void setEmail(String newValue){
    email_ = newValue;
    firePropertyChangeEvent();
  }

  public String getRefereeAcronym() {
    return refereeAcronym_;
  }

  public void setRefereeAcronym(String newValue) {
    refereeAcronym_ = newValue;
    firePropertyChangeEvent();
  }

  public boolean getChair() {
    return chair_;
  }

  public void setChair(boolean newValue) {
    chair_ = newValue;
    firePropertyChangeEvent();
  }

  public boolean getOpcMember() {
    return opcMember_;
  }

  public void setOpcMember(boolean newValue) {
    opcMember_ = newValue;
    firePropertyChangeEvent();
  }

	public Object accept(BusinessVisitor v, Object arg) {
		return null;
	}

	public void postProecess() {
		return;
	}

  /**
   * Joins acronym, panel and subpanel number into one label, for example acronym "ABC", panel "P"
   * and subpanel 2 give "ABC(P2)".
   */
  public String getAcronymPanel() {
      StringBuffer acronymPanel = new StringBuffer();
      acronymPanel.append(getRefereeAcronym()).append("(")
      .append(getPanel()).append(getOpcSubpanel()).append(")");
      return acronymPanel.toString();
  }

  /**
   * Allows the referees to be ordered by Acronym
   *
   * @param obj The OpcReferee
   * @return A int value
   */
    public int compareTo(Object obj) {
        if (obj instanceof OpcReferee)
        {
             OpcReferee bo = (OpcReferee) obj;
             // The argument's acronym is compared against this one's, so ordering is descending:
             // with this "A" and other "B", "B".compareTo("A") is positive and this sorts after
             // the other.
             return bo.getRefereeAcronym().compareTo(this.getRefereeAcronym());
        }
        // Any object that is not an OpcReferee compares as equal.
        return 0;

    }

  /**
   * Stores the user without firing a property change event.
   */
  public void setUser(EsoUser user){
    this.user = user;
  }

}
