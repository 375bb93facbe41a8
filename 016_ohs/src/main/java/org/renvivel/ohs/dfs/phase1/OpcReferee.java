/*
 * Holds one OPC referee's assignment to a panel, subpanel and cycle, stored in the joined
 * OPC_REFEREE table. It carries the referee's acronym, email, chair and member flags and a
 * many-to-one link to an EsoUser through the EMAIL column. Most setters fire a property change
 * event; setCycleLabel and setUser do not. getAcronymPanel builds the display form that toString
 * also returns, and compareTo orders referees by acronym. equals and hashCode add the email to the
 * checks inherited from BusinessObject.
 */
package org.renvivel.ohs.dfs.phase1;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * OPC referee
 * 
 * @hibernate.joined-subclass table="OPC_REFEREE"
 * @hibernate.joined-subclass-key type="long" column="REFEREE_ID"
 * @hibernate.class lazy="false"
 */
public class OpcReferee extends BusinessObject{
    
    static final long serialVersionUID = -7526074509242805287L;
    
    private String panel_;
    /**
     * Mapped many-to-one on the EMAIL column with cascade none, so saving a referee does not save
     * or update the linked user.
     */
    private EsoUser user; //link to the EsoUser
    private int opcSubpanel_;
    private String cycleLabel_ = "";
    private int cycleId_;
    private long userId_;
    /**
     * Starts as an empty string. equals and hashCode both read it, so changing it while the
     * referee sits in a hash-based collection changes its hash.
     */
    private String email_ = "";
    private String refereeAcronym_ = "";
    private boolean chair_;
    private boolean opcMember_;
    
    
    /**
     * @hibernate.property not-null="false"
     */
    public String getPanel(){
        return(panel_);
    }
    
    public void setPanel(String newValue){
        panel_ = newValue;
        firePropertyChangeEvent();
    }
    
    /**
     * Get the ESO user
     * 
     * @hibernate.many-to-one class="org.renvivel.ohs.dfs.phase1.EsoUser" cascade="none" outer-join="false"
     * @hibernate.column name="EMAIL"
     */
	public EsoUser getUser() {
		return (user);
	}
	
    /**
     * @hibernate.property not-null="false"
     */
    public int getOpcSubpanel(){
        return(opcSubpanel_);
    }
    
    public void setOpcSubpanel(int newValue){
      opcSubpanel_ = newValue;
      firePropertyChangeEvent();
    }
    
    /**
     * @hibernate.property not-null="false"
     */
    public String getCycleLabel(){
        return(cycleLabel_);
    }
    
    public void setCycleLabel(String newValue){
      cycleLabel_ = newValue;
    }   
    
    /**
     * @hibernate.property not-null="false"
     */
    public int getCycleId(){
        return(cycleId_);
    }
    
    public void setCycleId(int newValue){
      cycleId_ = newValue;
      firePropertyChangeEvent();
    }           
           
    /**
     * @hibernate.property not-null="false"
     */
    public long getUserId(){
        return(userId_);
    }
    
    public void setUserId(long newValue){
      userId_ = newValue;
      firePropertyChangeEvent();
    }    

    /**
     * @hibernate.property not-null="false"
     */
    public String getEmail(){
        return(email_);
    }
    
    public void setEmail(String newValue){
      email_ = newValue;
      firePropertyChangeEvent();
    }  
   
    
    /**
     * @hibernate.property not-null="false"
     */
    public String getRefereeAcronym(){
        return(refereeAcronym_);
    }
    
    public void setRefereeAcronym(String newValue){
       refereeAcronym_ = newValue;
       firePropertyChangeEvent();
    }
    
    /**
     * @hibernate.property not-null="false"
     */
    public boolean getChair(){
        return(chair_);
    }
    
    public void setChair(boolean newValue){
      chair_ = newValue;
      firePropertyChangeEvent();
    }
    
    /**
     * @hibernate.property not-null="false"
     */
    public boolean getOpcMember(){
        return(opcMember_);
    }
    
    public void setOpcMember(boolean newValue){
      opcMember_ = newValue;
      firePropertyChangeEvent();
    }      

    
    public Object accept(BusinessVisitor v, Object arg)
    {
        return(null);
    }

    public void postProecess()
    {
    }
    
    
    public String getAcronymPanel(){
    	// Example: acronym "AB", panel "C" and subpanel 4 give "AB(C4)"; a null acronym or panel
    	// appends the text "null".
    	StringBuffer acronymPanel = new StringBuffer();
    	
    	acronymPanel.append(getRefereeAcronym())
    	            .append("(")
    	            .append(getPanel())
    	            .append(getOpcSubpanel())
    	            .append(")");
        
    	return(acronymPanel.toString());
    }
    
    public int compareTo(Object obj) {

        if (obj  instanceof OpcReferee)
        {
        	OpcReferee bo = (OpcReferee)obj;

            // Compares the other referee's acronym against this one, so a sort gives descending
            // order, with "ZZ" before "AA"; an argument that is not a referee compares as equal,
            // returning 0.
            return(bo.getRefereeAcronym().compareTo(getRefereeAcronym()));
        }

        return(0);
    }    
    
	public void setUser(EsoUser user) {
		this.user = user;
	}
	
	public String toString(){
		return(this.getAcronymPanel());
	}

	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Folds the email into BusinessObject's hash with multiplier 31, a null email adding 0;
		// this stays consistent with equals, which also requires matching emails.
		result = prime * result + ((email_ == null) ? 0 : email_.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Requires the exact same class, so a subclass instance never equals a plain OpcReferee,
		// even with the same email.
		if (getClass() != obj.getClass())
			return false;
		final OpcReferee other = (OpcReferee) obj;
		if (email_ == null) {
			if (other.email_ != null)
				return false;
		} else if (!email_.equals(other.email_))
			return false;
		return true;
	}

}
