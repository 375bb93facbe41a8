/*
 * Holds one row of proposal summary data as plain fields with getters and setters, with no checks
 * or conversions. Most setters store their argument unchanged, and nothing links one field to
 * another. The BusinessObject hooks do no work here.
 */
package org.renvivel.ohs.dfs;

public class ProposalSummaryDBFields extends BusinessObject {

    private String cycleLabel_;

    /**
     * Package-private, like submitterEmail_ and dateReceived_, so other classes in this package
     * can read and write it directly, bypassing the accessors.
     */
    long proposalId_ = 0;

    private Cycle cycle_=null;

    /**
     * Read and written through getEmail and setEmail; the PI address is kept apart in piEmail_.
     */
    String submitterEmail_ = "";

    private String piEmail_ = "";

    long dateReceived_=0;

    private String proposalCode_ = "";

    private String proposalResult_ ="";

    private long messageId_=0;

    private int status_;
    
    /**
     * Starts as null, as cycleLabel_ does, while the other string fields start as empty strings.
     */
    private String panel_;
    
    /**
     * A plain int; nothing here checks it against any list of allowed values.
     */
    private int proposalType_=0;
    
  /** Creates a new instance of ProposalSummaryDBFields */
  public ProposalSummaryDBFields() {
  }
  
    public long getDateReceived() {
        return dateReceived_;
    }

    public String getEmail() {
        return submitterEmail_;
    }

    public long getProposalId() {
        return proposalId_;
    }

    public void setDateReceived(long l) {
        dateReceived_ = l;
    }

    public void setEmail(String string) {
        submitterEmail_ = string;
    }

    public void setPanel(String string) {
        panel_=string;
    }

    public void setProposalId(long l) {
        proposalId_ = l;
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
    
    /**
     * Returns null without calling the visitor, so a visitor walk gets nothing back from this
     * object.
     */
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
    
    public void setProposalType(int proposalType) {
        proposalType_=proposalType;
    }
}
