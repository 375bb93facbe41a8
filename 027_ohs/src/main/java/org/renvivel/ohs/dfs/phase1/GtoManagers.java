/*
 * A plain bean that links a user id to a cycle id under its own id. All three are Integer, so each
 * is null until set, and nothing here checks them.
 */
package org.renvivel.ohs.dfs.phase1;

/**
 * A user who manages guaranteed-time observations in a cycle.
 */
public class GtoManagers {

    private Integer id;

    private Integer userId;

    private Integer cycleId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getCycleId() {
        return cycleId;
    }

    public void setCycleId(Integer cycleId) {
        this.cycleId = cycleId;
    }
}
