package org.renvivel.ohs.dfs;

import org.apache.log4j.Category;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerOpcReferee;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;

/**
 * @hibernate.class table="Phase1_OpcReferee"
 */
public class OpcReferee extends BusinessObject {

    /**
     * Errors from loading the related user in getUser are logged here.
     */
    private static Category stdlog_ = Category.getInstance(OpcReferee.class);
    static final long serialVersionUID = -7526074509242805287L;
    private String panel_;
    private EsoUser user;
    private int opcSubpanel_;
    /**
     * Defaults to an empty string, so the getter returns "" rather than null until a label is set.
     */
    private String cycleLabel_ = "";
    private int cycleId_;
    private long userId_;
    /**
     * Defaults to an empty string, so the getter returns "" rather than null until an email is
     * set.
     */
    private String email_ = "";
    /**
     * Defaults to an empty string, so the getter returns "" rather than null until an acronym is
     * set.
     */
    private String refereeAcronym_ = "";
    private boolean chair_;
    private boolean opcMember_;

    /**
     * @return Returns the panel.
     * @hibernate.property column="panel" length="15"
     */
    public String getPanel() {
        return panel_;
    }

    /**
     * @param panel The panel to set.
     */
    public void setPanel(String panel) {
        this.panel_ = panel;
        // Fired after the assignment so that listeners read the new value.
        firePropertyChangeEvent();
    }

    /**
     * Loads the user lazily by user id and keeps it once found. Returns null if the load fails.
     */
    public EsoUser getUser() {
        // A failed load leaves the field null, so the next call tries the load again.
        if (user == null) {
            try {
                user =
                    (EsoUser) PhrsObjectManager.getObjectManager().getBusObjNoRecursive(
                        getUserId(),
                        EsoUser.class);
            } catch (ObjectIOException ex) {
                // Load errors are logged and not rethrown, so callers must handle a null user.
                stdlog_.error("getUser ObjectIOException ", ex);
            } catch (ObjectNotFoundException ex) {
                stdlog_.error("getUser ObjectNotFoundException ", ex);
            }
        }
        return user;
    }

    /**
     * @return Returns the subpanel.
     * @hibernate.property column="subpanel" length="2"
     */
    public int getOpcSubpanel() {
        return opcSubpanel_;
    }

    /**
     * @param subpanel The subpanel to set.
     */
    public void setOpcSubpanel(int subpanel) {
        this.opcSubpanel_ = subpanel;
        firePropertyChangeEvent();
    }

    /**
     * Gets the cycleLabel attribute of the OpcReferee object
     *
     * @return The cycleLabel value
     * @hibernate.property column="cyclelabel" length="12"
     */
    public String getCycleLabel() {
        return cycleLabel_;
    }

    /**
     * Sets the cycleLabel attribute of the OpcReferee object
     *
     * @param cycleLabel The new cycleLabel value
     */
    public void setCycleLabel(String cycleLabel) {
        this.cycleLabel_ = cycleLabel;
    }

    /**
     * @return Returns the cycle.
     * @hibernate.property column="cycleid"
     */
    public int getCycleId() {
        return cycleId_;
    }

    /**
     * @param cycle The cycle to set.
     */
    public void setCycleId(int cycle) {
        this.cycleId_ = cycle;
        firePropertyChangeEvent();
    }

    /**
     * @return Returns the userId.
     * @hibernate.property column="userid"
     */
    public long getUserId() {
        return userId_;
    }

    /**
     * @param userId The userId to set.
     */
    public void setUserId(long userId) {
        this.userId_ = userId;
        firePropertyChangeEvent();
    }

    /**
     * @return Returns the email.
     * @hibernate.property column="email" length="80"
     */
    public String getEmail() {
        return email_;
    }

    /**
     * @param email The email to set.
     */
    public void setEmail(String email) {
        this.email_ = email;
        firePropertyChangeEvent();
    }

    /**
     * @return Returns the refereeAcronym.
     * @hibernate.property column="refereeacronym" length="20"
     */
    public String getRefereeAcronym() {
        return refereeAcronym_;
    }

    /**
     * @param refereeAcronym The refereeAcronym to set.
     */
    public void setRefereeAcronym(String refereeAcronym) {
        this.refereeAcronym_ = refereeAcronym;
        firePropertyChangeEvent();
    }

    /**
     * @return Returns the chair.
     * @hibernate.property column="chair"
     */
    public boolean getChair() {
        return chair_;
    }

    /**
     * @param chair The chair to set.
     */
    public void setChair(boolean chair) {
        this.chair_ = chair;
        firePropertyChangeEvent();
    }

    /**
     * @hibernate.property column="opcmember"
     */
    public boolean getOpcMember() {
        return opcMember_;
    }

    /**
     * @param opcMember The opcMember to set.
     */
    public void setOpcMember(boolean opcMember) {
        this.opcMember_ = opcMember;
        firePropertyChangeEvent();
    }

    /**
     * Does not dispatch to the visitor and always returns null.
     */
    public Object accept(BusinessVisitor visitor, Object param) {
        return null;
    }

    public void postProecess() {
    }

    /**
     * Recomputes the id of this referee from its cycle id and user id. Both must be positive, otherwise an
     * ObjectIOException is thrown.
     */
    public void updateIdFromUserCycle() throws ObjectIOException {
        // Zero is the default for both fields, so an object whose cycle or user was never set
        // fails this check.
        if (getCycleId() > 0 && getUserId() > 0) {
            // The same user and cycle always give the same id here, so one referee row per user
            // and cycle maps to one id.
            long idIn = DbaseHandlerOpcReferee.idForPhase1Referee(getUserId(), getCycleId());
            // The table id is converted into this class's unique id space before it replaces the
            // current id.
            setId(Config.getCfg().tableToUniqueId(idIn, OpcReferee.class));
        } else {
            // Throws instead of keeping the old id, so a stale id never passes silently.
            throw new ObjectIOException(
                " cycle id and user id must be consistent: \n cycle " + getCycleId() + " userId " + getUserId());
        }
    }
}
