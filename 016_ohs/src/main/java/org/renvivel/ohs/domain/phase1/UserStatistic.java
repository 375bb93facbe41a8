/*
 * Serializable bean for one counted investigator: its own id, the account, proposal and cycle ids
 * it links by value, whether it is the PI, and the institute name as a string.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * One investigator of a proposal (the PI or a CoI) as the proposal statistics count them:
 * the account, proposal and cycle it belongs to and the investigator's institute.
 */
public class UserStatistic implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer accountId;
    private Integer proposalId;
    private Integer cycleId;
    /**
     * Primitive boolean, so a new instance counts as a non-PI (false) until setPi(true); the
     * Integer ids instead start null.
     */
    private boolean pi;
    private String institution;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public Integer getProposalId() {
        return proposalId;
    }

    public void setProposalId(Integer proposalId) {
        this.proposalId = proposalId;
    }

    public Integer getCycleId() {
        return cycleId;
    }

    public void setCycleId(Integer cycleId) {
        this.cycleId = cycleId;
    }

    public boolean isPi() {
        return pi;
    }

    public void setPi(boolean pi) {
        this.pi = pi;
    }

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }
}
