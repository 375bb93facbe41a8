/*
 * A serializable bean of two nullable Integers, the manager's own id and the id of its cycle, with
 * plain getters and setters.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * A GTO manager of a cycle: the user who imports the GTO targets of the cycle.
 */
public class GtoManagers implements Serializable {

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
