/*
 * Holds a serializable link between an account id and a Proposal object, keyed by an
 * AccountProposalId.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * Contains relationships between accounts and the proposals. 
 * 
 * 
 */

public class AccountProposal implements Serializable{
	
	private static final long serialVersionUID = 1588307676560218663L;

	private AccountProposalId id;
	
	private Integer accountId;
	
	private Proposal proposal;
	
	
	@Override
	public String toString(){
		// Shows only accountId and the proposal's own toString; the composite id is left out.
		return "AccountProposal [accountId=" + this.accountId + ", proposal=" + this.proposal + "]";
	}
	
	public AccountProposal(){
		
	}
	/**
	 * The composite id stays null here until setId is called.
	 */
	public AccountProposal(Integer accountId, Proposal proposal){
	    
		this.accountId=accountId;
		this.proposal=proposal;
		
	}	

	public AccountProposalId getId() {
		return this.id;
	}

	public void setId(AccountProposalId id) {
		this.id = id;
	}

	public Integer getAccountId() {
		return accountId;
	}


	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public Proposal getProposal() {
		return this.proposal;
	}

	public void setProposal(Proposal proposal) {
		this.proposal = proposal;
	}
	
	
}
