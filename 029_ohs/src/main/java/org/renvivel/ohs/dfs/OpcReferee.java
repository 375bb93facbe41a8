package org.renvivel.ohs.dfs;

import org.apache.log4j.Category;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Most setters fire property change events. setCycleLabel does not.
 */
public class OpcReferee extends BusinessObject {
    /*------------------------------------------------------*
     | Instance Variables                                   |
     *------------------------------------------------------*/


    private static Category stdlog_ = Category.getInstance(OpcReferee.class);
    static final long serialVersionUID = -7526074509242805287L;

    private String panel_;

    /** loaded lazily from userId_ */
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
     * Set attribute panel
     */
    public void setPanel(String panel) {
	panel_ = panel;
	firePropertyChangeEvent();
    }

    /**
     * Get the value of panel
     * @return a string
     */
    public String getPanel() {
	return panel_;
    }

    /** The referee's user (EsoUserCycleDIO keeps the one it loads) */
    public void setUser(EsoUser user) {
        this.user = user;
    }

    /**
     * Get the value of EsoUser
     * @return an EsoUser
     */
    public EsoUser getUser() {

	// Loaded on first use and kept only when found. On a lookup error, the error is logged, null
	// is returned, and the next call tries again.
	if (user == null) {
	    try {
		PhrsObjectManager mgr = PhrsObjectManager.getObjectManager();

		user = ((EsoUser)mgr.getBusObjNoRecursive(getUserId(),
		EsoUser.class));
	    } catch (ObjectIOException e) {
		stdlog_.error("getUser ObjectIOException ",e);
	    } catch (ObjectNotFoundException e) {
		stdlog_.error("getUser ObjectNotFoundException ",e);
	    }
	}

	// setUserId does not clear this cache, so once loaded the user stays the one for the earlier
	// id.
	return user;
    }

    /**
     * Set attribute opcSubpanel
     */
    public void setOpcSubpanel(int opcSubpanel) {
	opcSubpanel_ = opcSubpanel;
	firePropertyChangeEvent();
    }

    /**
     * Get the value of opcSubpanel
     * @return a integer
     */
    public int getOpcSubpanel() {
	return opcSubpanel_;
    }

    /**
     * Set attribute cycleLabel
     */
    public void setCycleLabel(String cycleLabel) {
	// No event here, unlike the other setters, so listeners do not see label changes.
	cycleLabel_ = cycleLabel;
    }

    /**
     * Get the value of cycleLabel
     * @return a string
     */
    public String getCycleLabel() {
	return cycleLabel_;
    }

    /**
     * Set attribute cycleId
     */
    public void setCycleId(int cycleId) {
	cycleId_ = cycleId;
	firePropertyChangeEvent();
    }

    /**
     * Get the value of cycleId
     * @return a integer
     */
    public int getCycleId() {
	return cycleId_;
    }

    /**
     * Set attribute userId
     */
    public void setUserId(long userId) {
	userId_ = userId;
	firePropertyChangeEvent();
    }

    /**
     * Get the value of userId
     * @return a long
     */
    public long getUserId() {
	return userId_;
    }

    /**
     * Set attribute email
     */
    public void setEmail(String email) {
	email_ = email;
	firePropertyChangeEvent();
    }

    /**
     * Get the value of email
     * @return a string
     */
    public String getEmail() {
	return email_;
    }

    /**
     * Set attribute refereeAcronym
     */
    public void setRefereeAcronym(String refereeAcronym) {
	refereeAcronym_ = refereeAcronym;
	firePropertyChangeEvent();
    }

    /**
     * Get the value of refereeAcronym
     * @return a string
     */
    public String getRefereeAcronym() {
	return refereeAcronym_;
    }

    /**
     * Set attribute isChair
     */
    public void setChair(boolean isChair) {
	chair_ = isChair;
	firePropertyChangeEvent();
    }

    /**
     * Get the value of isChair
     * @return a boolean
     */
    public boolean getChair() {
	return chair_;
    }

    /**
     * Set attribute isOpc
     */
    public void setOpcMember(boolean isOpc) {
	opcMember_ = isOpc;
	firePropertyChangeEvent();
    }

    /**
     * Get the value of isOpc
     * @return a boolean
     */
    public boolean getOpcMember() {
	return opcMember_;
    }    

    /**
      * Visitors are not supported by this object
      * @return always null
      */
    public Object accept(BusinessVisitor visitor, Object context) {
	return null;
    }


    /**
     * Post-process the object after it has been fetched
     */
    public void postProecess() {}

    /**
     * Only these strings get empty defaults. panel_ stays null and the numbers and flags keep Java
     * defaults.
     */
    private final void this_() {
	cycleLabel_ = "";
	email_ = "";
	refereeAcronym_ = "";
    }

    /**
     * Default constructor
     */
    public OpcReferee() {
	this_();
    }

    /**
     * Sets the id of this referee from its user and cycle (the referee row of that user in that
     * cycle); both must be set.
     */
    public void updateIdFromUserCycle() throws org.renvivel.ohs.core.utilities.ObjectIOException {
        if (getCycleId() > 0 && getUserId() > 0) {
            long idIn = org.renvivel.ohs.dbase.phase1.DbaseHandlerOpcReferee.idForPhase1Referee(getUserId(), getCycleId());
            setId(org.renvivel.ohs.persistence.Config.getCfg().tableToUniqueId(idIn, OpcReferee.class));
        } else {
            throw new org.renvivel.ohs.core.utilities.ObjectIOException(
                " cycle id and user id must be consistent: \n cycle " + getCycleId() + " userId " + getUserId());
        }
    }
}
