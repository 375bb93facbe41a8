/*
 * Composite key made of an account id and a proposal id. Two keys are equal, and hash alike, when
 * both ints match.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * Composite Id of the relation Account-Proposal 
 */

public class AccountProposalId implements Serializable {

	private static final long serialVersionUID = 5242527838013377154L;
	
	// Fields    

    private int proposalId;
    private int accountId;
      

	/**
	 * constructor
	 */
	public AccountProposalId() {
	}
	
	/**
	 * constructor
	 */
	public AccountProposalId (int accountId,int proposalId) {
			// The constructor takes accountId first, but the field order is the reverse; callers
			// must pass the arguments in that order.
			this.proposalId = proposalId;
			this.accountId = accountId;
	}    
  
	   
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        
    	if ( (this == other ) ) return true;
        if ( (other == null ) ) return false;
        // An instanceof test, so a subclass instance with the same ids also compares equal.
        if ( !(other instanceof AccountProposalId) ) return false;
        
        AccountProposalId castOther = ( AccountProposalId ) other;
       
		return (this.getProposalId()==castOther.getProposalId())
         && (this.getAccountId()==castOther.getAccountId());	
		
   }
      
   /* (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode() {
         // Worked example: with proposalId 2 and accountId 3, the steps give 17*37+2 = 631, then
         // 631*37+3 = 23350.
         int result = 17;
         
         result = 37 * result + this.getProposalId();
         result = 37 * result + this.getAccountId();
         return result;
   }


	/**
	 * 
	 * @return proposalId
	 */
	public int getProposalId() {
		return proposalId;
	}

	/**
	 * Set proposalId
	 * @param proposalId
	 */
	public void setProposalId(int proposalId) {
		this.proposalId = proposalId;
	}

	/**
	 * 
	 * @return accountId
	 */
	public int getAccountId() {
		return accountId;
	}

	/**
	 * Set accountId
	 * @param accountId
	 */
	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	 
}
