/*
 * Keeps a Vector of members and each member's back-reference to its group in step. Adding points
 * the member at this group. Removing clears that reference only when the member was actually held.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;
import java.util.Vector;

public abstract class DbbSqlChunkGroup implements Serializable {

    protected Vector members_ = new Vector();

    public abstract String getExpressionClause();

    protected String getExpressionClause(DbbSqlChunkGroupMember m) {
        return getExpressionClause();
    }

    public void addMember(DbbSqlChunkGroupMember m) {
        members_.addElement(m);
        m.setSqlChunkGroup(this);
    }

    public void removeMember(DbbSqlChunkGroupMember m) {
        if (members_.removeElement(m))
            m.setSqlChunkGroup(null);
    }

}
