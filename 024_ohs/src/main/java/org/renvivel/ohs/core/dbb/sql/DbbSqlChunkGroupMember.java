/*
 * Extends a chunk so that it can belong to a group. The constructors only forward to DbbSqlChunk,
 * and grp_ is set through setSqlChunkGroup, which DbbSqlChunkGroup calls on add and remove. When
 * getSelectClause is asked for text, a member without a group falls back to the plain chunk
 * clause. A grouped member instead hands itself to the group and returns whatever the group
 * builds, so the combined condition comes out through whichever member is queried.
 */
package org.renvivel.ohs.core.dbb.sql;

/**
 * A <code>DbbSqlChunkGroupMember</code> is a chunk with the capability of getting an expression
 * clause from a group that may any other chunks.
 * Note that this chunk will just forward the request to the group (without asking to much
 * context information) in order to liberate the systems designer to order the elements
 * in acordance with the users expectation of the relative significants.  The group
 * must collaberate to give the chunk the expression it expects.  Classes where the context
 * is not very well defined don't need to reimplement the "context using" function.
 * <TofuDocs name="DbbSqlChunkGroupMember">
 * <Group>database</Group>
 * <Level3>
 * <p>It provides the capability of a chunk to obtain the SQL expression clause from a group.</p>
 * </TofuDocs>
 */
public class DbbSqlChunkGroupMember extends DbbSqlChunk {

    /////////////////////
    // Instance Variables
    ////////////////////

    protected DbbSqlChunkGroup grp_ = null;

    //////////////////////////
    // Constructors & Finalizers
    //////////////////////////

    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column, 
                                  String value,
                                  DbbSqlOperator operator, 
                                  Class type){
        // Every constructor passes its arguments unchanged to the DbbSqlChunk constructor of the
        // same shape and leaves grp_ null.
        super(table, column, value, operator, type);
    }

    public DbbSqlChunkGroupMember(DbbSqlTable table, String column, String value) {
        super(table, column, value);
    }

    public DbbSqlChunkGroupMember(DbbSqlTable table, String column) {
        super(table, column);
    }

    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column,
                                  DbbSqlOperator operator, 
                                  Class type){
        super(table, column, operator, type);
    }

    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column, 
                                  Class type){
        super(table, column, type);
    }

    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column, 
                                  String value, 
                                  Class type){
        super(table, column, value, type);
    }

    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column, 
                                  DbbSqlOperator operator){
        super(table, column, operator);
    }

    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column, 
                                  String value, 
                                  DbbSqlOperator operator){
        super(table, column, value, operator);
    }

    ////////////////////////
    // Base Class Extensions
    ///////////////////////

    public String getSelectClause() {
        String clause = null;
        // A null grp_ means the member is in no group, either never added or removed since. In
        // that case the chunk's own clause is used. Otherwise the text comes from the group, so
        // under the default group behaviour each member of the same group returns the same
        // combined condition, or an empty string when the group has nothing to encode.
        if (grp_ == null) {
            // Backoff to base class version
            clause = super.getSelectClause();
        } else {
             // Get the Clause from the containing group
             clause = grp_.getExpressionClause(this);
        }
        return clause;
    }

    /**
     * DbbSqlChunkGroup.addMember and removeMember call this. Setting it directly makes
     * getSelectClause ask a group whose list may not contain this member.
     */
    public void setSqlChunkGroup(DbbSqlChunkGroup grp) {
        grp_ = grp;
    }
    public DbbSqlChunkGroup getSqlChunkGroup() {
        return grp_;
    }

}
