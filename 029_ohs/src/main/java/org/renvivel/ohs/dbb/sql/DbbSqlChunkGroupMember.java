/*
 * Extends DbbSqlChunk with an optional link to a DbbSqlChunkGroup that takes over rendering of the
 * select clause. While no group is set it behaves exactly like its parent. Once setSqlChunkGroup
 * is called, getSelectClause passes this member to the group's getExpressionClause and returns
 * that text instead. Every constructor forwards to the matching parent constructor and then clears
 * the link through init, so a new member always starts ungrouped.
 */
package org.renvivel.ohs.dbb.sql;

/**
* Represents a single selection criteria as a column name, label, operator and
* value.
* Adds to it a pointer to the DbbSqlChunkGroup it belongs to; when set, the
* group builds the select clause of the chunk.
*
 */
public class DbbSqlChunkGroupMember extends DbbSqlChunk {

/**
 * Null until setSqlChunkGroup is called; setting it back to null restores the parent's rendering.
 */
protected DbbSqlChunkGroup grp_ ;
/**
* Builds and returns the SELECT clause string containing the column specified
* and the criteria, in the format "table.column operator value".
*
 */
public String getSelectClause() {
    String temp = null ;
    // The choice is made on every call, so linking or unlinking a group takes effect the next time
    // the clause is built.
    if ( grp_ == null ) 
        temp = super.getSelectClause() ;
    else
        temp = grp_.getExpressionClause( this ) ;
    return temp ;
}



/**
* Set the pointer to the DbbSqlChunkGroup.
*
 */
public void setSqlChunkGroup( DbbSqlChunkGroup grp ) {
    grp_ = grp ;
}



/**
* Get the pointer to the DbbSqlChunkGroup, null if none.
*
 */
public DbbSqlChunkGroup getSqlChunkGroup() {
    return grp_ ;
}

/**
 * Runs after the parent constructor, so each constructor leaves grp_ null whatever the parent set
 * up.
 */
private void init() {
    grp_        = null  ;
    
}

/**
* Constructs an instance of DbbSqlChunkGroupMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkGroupMember(     DbbSqlTable table,
                                    String column,
                                    String label,
                                    DbbSqlOperator defaultOperator,
                                    Class datatype ) {
        // Parent defaults apply first: the label falls back to the column and the datatype to
        // String.
        super( table, column, label, defaultOperator, datatype ) ;
        init() ;
}



/**
* Constructs an instance of DbbSqlChunkGroupMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkGroupMember(     DbbSqlTable table,
                                    String column,
                                    String label ) {
        super( table, column, label ) ;
        init() ;
}



/**
* Constructs an instance of DbbSqlChunkGroupMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkGroupMember(     DbbSqlTable table,
                                    String column ) {
        super( table, column ) ;
        init() ;
}



/**
* Constructs an instance of DbbSqlChunkGroupMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkGroupMember(     DbbSqlTable table,
                                    String column,
                                    DbbSqlOperator operator,
                                    Class datatype ) {
        super( table, column, operator, datatype ) ;
        init() ;
}



/**
* Constructs an instance of DbbSqlChunkGroupMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkGroupMember(     DbbSqlTable table,
                                    String column,
                                    Class datatype ) {
        super( table, column, datatype ) ;
        init() ;
}



/**
* Constructs an instance of DbbSqlChunkGroupMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkGroupMember(     DbbSqlTable table,
                                    String column,
                                    String label,
                                    Class datatype ) {
        super( table, column, label, datatype ) ;
        init() ;
}



/**
* Constructs an instance of DbbSqlChunkGroupMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkGroupMember(     DbbSqlTable table,
                                    String column,
                                    DbbSqlOperator operator ) {
        super( table, column, operator ) ;
        init() ;

}



/**
* Constructs an instance of DbbSqlChunkGroupMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkGroupMember(     DbbSqlTable table,
                                    String column,
                                    String label,
                                    DbbSqlOperator operator ) {
        super( table, column, label, operator ) ;
        init() ;
}

}
