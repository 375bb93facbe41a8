/*
 * Holds members that combine into one expression clause. Adding a member also points it back at
 * this group, and removing clears that link only if the member was present. Subclasses build the
 * clause, and by default every member gets the same one.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;
import java.util.Vector;

public abstract class DbbSqlChunkGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    protected Vector<DbbSqlChunkGroupMember>  members_ =
                  new Vector<DbbSqlChunkGroupMember>();

    abstract public String getExpressionClause();
    protected String getExpressionClause(DbbSqlChunkGroupMember m){
      return getExpressionClause();
    }

    public void addMember(DbbSqlChunkGroupMember m){
      members_.addElement(m);
      m.setSqlChunkGroup(this);
    }

    public void removeMember(DbbSqlChunkGroupMember m){
      if (members_.removeElement(m))
        m.setSqlChunkGroup(null);
    }

}
