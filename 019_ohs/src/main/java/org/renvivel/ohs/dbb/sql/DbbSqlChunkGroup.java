/*
 * Base for groups that combine several member chunks into one SQL expression clause. Subclasses
 * build the clause from members_, which addMember and removeMember maintain. Each member is linked
 * back to the group it belongs to.
 */
package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;
import java.util.Vector;

/**
 * DbbSqlChunkGroup defines the interface to which various CyclingChunks must comply to.
 * The client code will always invoke the same methods when asking for DB Sql clauses from
 * these generic objects.
 *
 */
public abstract class DbbSqlChunkGroup implements Serializable {

    /**
     * Members in insertion order; subclasses read them by index, so the order of addMember calls
     * decides which member is first.
     */
    protected Vector members_ ;

    public abstract String getExpressionClause();

    /** return the clause of a specific member */
    protected String getExpressionClause(DbbSqlChunkGroupMember member) {
	// By default a member's clause is just the clause of the whole group.
	return getExpressionClause();
    }

    /** add a member */
    public void addMember(DbbSqlChunkGroupMember chunk) {
	members_.addElement(chunk);
	// The member is linked back to this group, so it can reach the group that owns it.
	chunk.setSqlChunkGroup(this);
    }

    /** remove a member */
    public void removeMember(DbbSqlChunkGroupMember chunk) {
	// The back-link is cleared only if the member was actually in the group.
	if (members_.removeElement(chunk))
	    chunk.setSqlChunkGroup(null);
    }

    /** initialize fields */
    private final void initFields() {
	members_ =   new Vector();
    }	
    
    
    public DbbSqlChunkGroup()  {
	initFields();
    }
}
