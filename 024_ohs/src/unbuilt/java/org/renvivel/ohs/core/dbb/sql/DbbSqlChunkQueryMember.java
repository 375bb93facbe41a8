/*
 * Adds a lock to a grouped chunk's value so that a fixed condition cannot be replaced later. The
 * constructors only forward to DbbSqlChunkGroupMember; valueImmutable_ starts false,
 * setValueImmutable switches it, and setValue ignores every call while it is true. When unlocked,
 * setValue stores a new value only for an active chunk and a non-null argument, wrapping the value
 * in parentheses.
 */
package org.renvivel.ohs.core.dbb.sql;

/**
 * A <code>DbbSqlChunkQueryMember</code> is a chunk with the capability immutable for clients.
 * Such a chunk is needed for mindate clauses etc. which must not be changed by clients and should be held in there (the chunk).
 *
 * <TofuDocs name="DbbSqlChunkQueryMember">
 * <Group>database</Group>
 * <Level3>
 * <p>It provides the capability of a chunk to obtain the SQL expression clause from a group.</p>
 * </TofuDocs>
 */
public class DbbSqlChunkQueryMember extends DbbSqlChunkGroupMember {

    /////////////////////
    // Instance Variables
    ////////////////////

    boolean valueImmutable_ =  false;

    //////////////////////////
    // Constructors & Finalizers
    //////////////////////////

    public DbbSqlChunkQueryMember(DbbSqlTable table, 
                                  String column, 
                                  String value, 
                                  DbbSqlOperator operator, 
                                  Class type){
        super(table, column, value, operator, type);
    }

    public DbbSqlChunkQueryMember(DbbSqlTable table, 
                                  String column,
                                  DbbSqlOperator operator, 
                                  Class type){
        super(table, column, operator, type);
    }

    public DbbSqlChunkQueryMember(DbbSqlTable table, 
                                  String column, 
                                  Class type){
        super(table, column, type);
    }

    public DbbSqlChunkQueryMember(DbbSqlTable table, 
                                  String column, 
                                  String value, 
                                  Class type){
        super(table, column, value, type);
    }

    public DbbSqlChunkQueryMember(DbbSqlTable table, 
                                  String column, 
                                  DbbSqlOperator operator){
        super(table, column, operator);
    }

    public DbbSqlChunkQueryMember(DbbSqlTable table, 
                                  String column, 
                                  String value, 
                                  DbbSqlOperator operator){
        super(table, column, value, operator);
    }

    public DbbSqlChunkQueryMember(DbbSqlTable table, String column, String value) {
        super(table, column, value);
    }

    public DbbSqlChunkQueryMember(DbbSqlTable table, String column) {
        super(table, column);
    }

    ////////////////////////
    // DbbSqlChunkQueryMember specific Extensions of the DbbSqlChunkGroupMember class
    ///////////////////////
    public void setValueImmutable(boolean valueImmutable) {
	valueImmutable_ = valueImmutable;
    }

    public boolean getValueImmutable() {
	return valueImmutable_;
    }

    public void setValue(String value) {
        // Once locked, new values are dropped silently with no exception, so a caller cannot tell
        // a refused update from an accepted one.
        if (!getValueImmutable()) {
           String mutableValue = null;
           // An inactive chunk or a null argument leaves value_ as it was, so this method offers
           // no way to clear the value.
           if (isActive() && (value != null)) {
               // Example: setValue("3 or 4") stores " (3 or 4)" with a leading space, so the text
               // reads as one parenthesized unit when it follows the operator.
               mutableValue = " (" + value + ")";
               value_ = mutableValue;
           }
        }
    }

}
