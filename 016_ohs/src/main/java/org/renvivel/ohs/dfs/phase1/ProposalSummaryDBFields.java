/*
 * Carries the database columns of one proposal summary as plain fields with getters and setters.
 * Every setter only assigns, with no change event and no check, so values come back exactly as
 * stored. accept returns null without using the visitor, and postProecess does nothing.
 */
package org.renvivel.ohs.dfs.phase1;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * This object holds the database fields of a proposal summary.
 */
public class ProposalSummaryDBFields extends BusinessObject {
    
	private static final long serialVersionUID = 1L;

	/**
	 * Starts null, as panel_ does, whereas the other string fields here start empty.
	 */
	private String cycleLabel_;

	/**
	 * This field, submitterEmail_ and dateReceived_ have package access, so other classes in this
	 * package can change them without going through the setters.
	 */
	long proposalId_ = 0;

    String submitterEmail_ = "";

    private String piUserName = "";

    long dateReceived_ = 0;

    private String proposalCode_ = "";

    private String proposalResult_ = "";

    private long messageId_ = 0;

    /**
     * Stays 0 until setStatus assigns a value.
     */
    private int status_;

	private String panel_;

	private int proposalType_ = 0;

    public long getDateReceived() {
        return dateReceived_;
    }

    /**
     * Returns submitterEmail_, the field that setEmail writes.
     */
    public String getEmail() {
        return submitterEmail_;
    }

    public long getProposalId() {
        return proposalId_;
    }

    public void setDateReceived(long dateReceived) {
        dateReceived_ = dateReceived;
    }

    public void setEmail(String email) {
        submitterEmail_ = email;
    }

    public void setPanel(String panel) {
        panel_ = panel;
    }

    public void setProposalId(long proposalId) {
        proposalId_ = proposalId;
    }

    public void setProposalCode(String proposalCode_) {
        this.proposalCode_ = proposalCode_;
    }

    public String getProposalCode() {
        return proposalCode_;
    }

    public void setMessageId(long messageId_) {
        this.messageId_ = messageId_;
    }

    public long getMessageId() {
        return messageId_;
    }

    public void setPiUserName(String piUserName) {
        this.piUserName = piUserName;
    }

    public String getPiUserName() {
        return piUserName;
    }

    public void setCycleLabel(String cycleLabel_) {
        this.cycleLabel_ = cycleLabel_;
    }

    public String getCycleLabel() {
        return cycleLabel_;
    }

    public Object accept(BusinessVisitor visitor, Object arg) {
        return null;
    }

    public void postProecess() {

    }

    public void setStatus(int status) {
        status_ = status;
    }

    public int getStatus() {
        return status_;
    }

    public void setProposalResult(String proposalResult_) {
        this.proposalResult_ = proposalResult_;
    }

    public String getProposalResult() {
        return proposalResult_;
    }

    public String getPanel() {
        return panel_;
    }

    public int getProposalType() {
        return proposalType_;
    }

    /**
     * Stores any int unchecked; ProposalDbbType.convertTypeFromStringToInt produces integer
     * proposal-type codes and returns -1 for a null or unrecognised name.
     */
    public void setProposalType(int proposalType) {
        this.proposalType_ = proposalType;
    }


}
