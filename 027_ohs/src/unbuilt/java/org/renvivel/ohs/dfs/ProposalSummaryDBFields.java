/*
 * Holds the database fields of one proposal summary as plain getters and setters, with no checks
 * or change events on set. Nothing is computed from the stored values. The visitor hook returns
 * nothing and the post-processing hook is empty.
 */
package org.renvivel.ohs.dfs;

public class ProposalSummaryDBFields extends BusinessObject {

    private static final long serialVersionUID = 1L;

    /**
     * No initializer, so the cycle label stays null until it is set, as does the panel.
     */
    private String cycleLabel_;

    /**
     * The id, submitter email and date fields are package-private, so other classes in this
     * package can read or write them without the accessors.
     */
    long proposalId_ = 0;
    
    String submitterEmail_ = "";
    
    private String piEmail_ = "";
    
    long dateReceived_ = 0;

    private String proposalCode_ = "";

    private String proposalResult_ = "";

    private long messageId_ = 0;

    /**
     * Defaults to 0 until set; the shown code gives no meaning to any status value.
     */
    private int status_;

    private String panel_;

    /**
     * Starts at 0, and no range is enforced on set.
     */
    private int proposalType_ = 0;
    
    /**
     * @return the dateReceived
     */
    public long getDateReceived() {
        return dateReceived_;
    }
    /**
     * @return the email
     */
    public String getEmail() {
        // Returns the submitter's address, which is kept apart from the principal investigator's
        // address in piEmail_.
        return submitterEmail_;
    }
    /**
     * @return the proposalId
     */
    public long getProposalId() {
        return proposalId_;
    }
    /**
     * @param l the dateReceived to set
     */
    public void setDateReceived( long l) {
        dateReceived_ = l;
    }
    /**
     * @param string the email to set
     */
    public void setEmail(String string) {
        submitterEmail_ = string;
    }
    /**
     * @param string the panel to set
     */
    public void setPanel(String string) {
        panel_ = string;
    }
    /**
     * @param l the proposalId to set
     */
    public void setProposalId(long l) {
        proposalId_ = l;
    }
    /** 
     * @see org.renvivel.ohs.dfs.BusinessObject#accept(org.renvivel.ohs.dfs.BusinessVisitor, java.lang.Object)
     */
    @Override
    public Object accept(BusinessVisitor visitor, Object arg) {
        // Returns null without calling the visitor, so a traversal gets no result from this
        // object.
        return null;
    }
    /** 
     * @see org.renvivel.ohs.dfs.BusinessObject#postProecess()
     */
    @Override
    public void postProecess() {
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
    public void setPiEmail(String piEmail_) {
        this.piEmail_ = piEmail_;
    }
    public String getPiEmail() {
        return piEmail_;
    }
    public void setCycleLabel(String cycleLabel_) {
        this.cycleLabel_ = cycleLabel_;
    }
    public String getCycleLabel() {
        return cycleLabel_;
    }

    public void setStatus(int status) {
        this.status_ = status;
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


    public void setProposalType(int proposalType) {
        proposalType_ = proposalType;
    }

}
