/*
 * Holds an ordered list of member chunks and leaves it to each subclass to turn that list into one
 * SQL condition. Adding or removing a member keeps both sides in step: the list changes, and the
 * member's back-reference to the group is set or cleared. Members ask their group for text through
 * the member-aware method, which by default ignores the member and returns the condition for the
 * whole group.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;
import java.util.Vector;

/**
 * DbbSqlChunkGroup is a grouping operation upon chunks,
 * Implementations might is some reason require not to acccess the "contained"
 * chunks (if this means extracting the order or holding the values -> fusing
 * chunks for instance), therefore this class has a method to interact on a
 * chunk to chunk basis and a default implementation which leaves the chunks
 * untouched.
 * <TofuDocs name="DbbSqlChunkGroup">
 * <Group>database</Group>
 * <Level3>
 * <p>It provides the grouping operation upon chunks.</p>
 * </TofuDocs>
 */
public abstract class DbbSqlChunkGroup implements Serializable {

    /////////////////////
    // Instance Variables
    ////////////////////

    protected Vector members_ = new Vector();

    //////////////////////////
    // Expression Functions
    //////////////////////////

    /**
     * This is the fuction that produces the appropriate SQL expression given the group.
     * This is a __no context__ medium expression function (each element of the group
     * is evaluate, but only in it's intrinsic context).
     *
     * @return a the SQL translation of this group
     */
    public abstract String getExpressionClause();

    /**
     * This is the fuction that produces the appropriate SQL expression given a group member.
     * This is the __full context__ expression function giving the appropriate expression 
     * for the supplied member in the group's context.
     * The default implementation of this class is to redirect on to the above function,
     * classes may reimplement this at their own will if they benefit of the context
     * forwarded by the member.
     *
     * @param member    the given member for contextual information void implementation
     * @return a the SQL translation of this group
     */
    protected String getExpressionClause(DbbSqlChunkGroupMember member) {
        // The member argument is ignored here, so every member of a group receives the same
        // whole-group text unless a subclass overrides this method.
        return getExpressionClause();
    }

    ///////////////////////////
    // Member Manipulation Functions
    ///////////////////////////

    /**
     * Thsi function registers another member into the group.  BEWARE:  Parametrizing
     * an order between members is the group's responsibility.  The super class does not
     * order the members in any way, it's up to subclasses to add members in the appropriate place.
     *
     * @param member    the member to be added
     */
    public void addMember(DbbSqlChunkGroupMember member) {
        // Members keep insertion order and duplicates are not checked. The same member added twice
        // appears twice, and its back-reference points to the last group it joined.
        members_.addElement(member);
        member.setSqlChunkGroup(this);
    }

    /**
     * This function removes a member from the group.
     *
     * @param member    the member to delete
     */
    public void removeMember(DbbSqlChunkGroupMember member) {
        // removeElement drops only the first equal entry and reports whether one was found. The
        // back-reference is cleared only in that case, so removing a non-member leaves that
        // member's own group link untouched.
        if (members_.removeElement(member)) {
            member.setSqlChunkGroup(null);
        }
    }
}
