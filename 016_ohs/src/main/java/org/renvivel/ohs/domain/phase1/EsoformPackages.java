/*
 * A serializable bean with only two nullable Integer keys, its own id and the id of its cycle,
 * each set and read without checks.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * A package of the proposal form of a cycle: its revision and the property id it was
 * issued with.
 */
public class EsoformPackages implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer cycleId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCycleId() {
        return cycleId;
    }

    public void setCycleId(Integer cycleId) {
        this.cycleId = cycleId;
    }

}
