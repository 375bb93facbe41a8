/*
 * Names one schedule and the telescope it belongs to, under a numeric id. A serializable bean
 * whose three fields only pass through their accessors and start null.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * A schedule (queue) of observation blocks kept for one telescope; the execution sequence orders
 * the blocks in it.
 */
public class Schedule implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String telescope;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelescope() {
        return telescope;
    }

    public void setTelescope(String telescope) {
        this.telescope = telescope;
    }
}
