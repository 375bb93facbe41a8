/*
 * Immutable pair of an OB id and its container's id, either of which may be null.
 */
package org.renvivel.ohs.gui.obreport;

/**
 * An OB id with the id of the container it stands in.
 */
public class ObIdParentId {

    private final Integer id;

    private final Integer parentId;

    public ObIdParentId(Integer id, Integer parentId) {
        this.id = id;
        this.parentId = parentId;
    }

    public Integer getId() {
        return id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String toString() {
        // Prints e.g. 42 (7); a null part prints as null.
        return id + " (" + parentId + ")";
    }
}
