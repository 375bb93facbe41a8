/*
 * Holds one referee's record on top of BusinessObject: panel, subpanel, cycle, user id, email,
 * acronym, and chair and member flags. Most setters store the value and then notify listeners
 * through firePropertyChangeEvent. getUser turns the stored user id into a full EsoUser by asking
 * PhrsObjectManager, and caches the result.
 */
package org.renvivel.ohs.dfs;

import org.apache.log4j.Category;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;

/**
 * (<code>OpcReferee</code>)
 * This class represents an OPC referee.
 *
 */




public class OpcReferee extends org.renvivel.ohs.dfs.BusinessObject {
    final static long serialVersionUID = -7526074509242805287L;

    private String      panel_         ;
    /**
     * Cache for the object loaded by getUser. It stays null until the first successful lookup and
     * is not cleared when setUserId changes the id.
     */
    private EsoUser     user           ;
    private int         opcSubpanel_               ;
    private String      cycleLabel_ =  "";
    private int         cycleId_       ;
    /**
     * Key that getUser passes to the object manager; it reads 0 until set.
     */
    private long        userId_        ; 
    private String      email_ =  "";
    private String      refereeAcronym_ =  "";
    private boolean     chair_       ; 
    private boolean     opcMember_   ; 



    // getters and setters

    public String getPanel() {
        return panel_;
    }
    public void setPanel(String newPanel) {
        panel_ = newPanel;
        firePropertyChangeEvent();
    }
    /**
     * On the first call it loads the user non-recursively by getUserId and keeps it. A failed
     * lookup is logged and null is returned, so the next call tries again.
     */
    public EsoUser getUser() {
        if ( user == null ) {
            try {
                user = (EsoUser ) PhrsObjectManager.getObjectManager().
                    getBusObjNoRecursive(getUserId(),EsoUser.class);
            } catch (ObjectIOException ex) {
                stdlog_.error("getUser ObjectIOException ", ex);
            } catch (ObjectNotFoundException ex) {
                stdlog_.error("getUser ObjectNotFoundException ", ex);
            }
        }
        return user;
    }
    public int getOpcSubpanel() {
        return opcSubpanel_;
    }
    public void setOpcSubpanel(int newOpcSubpanel) {
        opcSubpanel_ = newOpcSubpanel;
        firePropertyChangeEvent();
    }
    public String getCycleLabel() {
        return cycleLabel_;
    }
    /**
     * Unlike the other setters, this one stores the label without notifying listeners.
     */
    public void setCycleLabel(String newCycleLabel) {
        cycleLabel_ = newCycleLabel;
    }
    public int getCycleId() {
        return cycleId_;
    }
    public void setCycleId(int newCycleId) {
        cycleId_ = newCycleId;
        firePropertyChangeEvent();
    }
    public long getUserId() {
      return userId_;
    }
    public void setUserId(long newUserId) {
      userId_ = newUserId ;
      firePropertyChangeEvent();
    }
    public String getEmail() {
      return email_;
    }
    public void setEmail(String newEmail) {
      email_ = newEmail;
      firePropertyChangeEvent();
    }
    public String getRefereeAcronym() {
      return refereeAcronym_;
    }
    public void setRefereeAcronym(String newRefereeAcronym) {
      refereeAcronym_ = newRefereeAcronym;
      firePropertyChangeEvent();
    }
    public boolean getChair() {
      return chair_;
    }
    public void setChair(boolean newChair) {
      chair_ = newChair ;
      firePropertyChangeEvent();
    }
    public boolean getOpcMember() {
      return opcMember_;
    }
    public void setOpcMember(boolean newOpcMember) {
      opcMember_ = newOpcMember ;
      firePropertyChangeEvent();
    }




  /**
   * Logger for the lookup failures in getUser.
   */
  private static Category stdlog_ = Category.getInstance(OpcReferee.class); 


  public Object accept(BusinessVisitor visitor, Object context) {
        return null;
    }
}
