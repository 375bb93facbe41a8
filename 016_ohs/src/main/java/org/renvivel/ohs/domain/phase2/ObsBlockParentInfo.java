/*
 * Serializable pair of Integer ids, a block and the node holding it, both null after the
 * no-argument constructor until the setters fill them.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * An observation block and the container node that holds it, as the repository lists them.
 */
public class ObsBlockParentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer obId;
    private Integer parentId;

    public ObsBlockParentInfo() {
    }

    public Integer getObId() {
        return obId;
    }

    public void setObId(Integer obId) {
        this.obId = obId;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }
}
