/*
 * Holds summary values for one proposal: ids, received date, submitter and PI addresses, proposal
 * code, message id and cycle. Each value sits behind a plain getter and setter with no checks.
 * Numbers default to 0, and most strings default to empty.
 */
package org.renvivel.ohs.phrs.writer;

import org.renvivel.ohs.dfs.Cycle;

public class ProposalSummaryDBFields{

    /**
     * Unlike the other strings, the cycle label defaults to null.
     */
    private String cycleLabel_;
    long proposalId_ = 0;
    /**
     * Set independently of cycleLabel_; nothing here keeps the two consistent.
     */
    private Cycle cycle_ = null;
    /**
     * getEmail and setEmail read and write this submitter address, not piEmail_, which has its own
     * pair.
     */
    String submitterEmail_ = "";
    private String piEmail_ = "";
    long dateReceived_ = 0;

    private String proposalCode_ = "";

    private long messageId_ = 0;

    public long getDateReceived(){
	return dateReceived_;
    }

    public String getEmail(){
	return submitterEmail_;
    }

    public long getProposalId(){
	return proposalId_;
    }

    public void setDateReceived(long dateReceived){
	dateReceived_ = dateReceived;
    }

    public void setEmail(String email){
	submitterEmail_ = email;
    }

    public void setProposalId(long proposalId){
	this.proposalId_ = proposalId;
    }

    public void setProposalCode(String proposalCode){
	proposalCode_ = proposalCode;
    }

    public String getProposalCode(){
	return proposalCode_;
    }

    public void setMessageId(long messageId){

	this.messageId_ = messageId;
    }

    public long getMessageId(){
	return messageId_;
    }

    public void setPiEmail(String email){
	piEmail_ = email;
    }

    public String getPiEmail(){
	return piEmail_;
    }


    public void setCycleLabel(String cycleLabel){
	cycleLabel_ = cycleLabel;
    }

    public String getCycleLabel(){
	return cycleLabel_;
    }

    public void setCycle(Cycle cycle){
	cycle_ = cycle;
    }

    public Cycle getCycle(){
	return cycle_;
    }

}
