/*
 * A group member whose value is a raw SQL fragment wrapped in parentheses, such as a subquery or a
 * list, rather than a single parsed value. Its setValue replaces the parent's operator parsing,
 * quoting and conversion with plain wrapping, and it can be blocked by the immutable flag or by
 * the chunk being inactive. Rendering still goes through DbbSqlChunkGroupMember, so either a
 * linked group or DbbSqlChunk.getSelectClause places the wrapped text after the operator.
 */
package org.renvivel.ohs.dbb.sql;

/**
* A DbbSqlChunkGroupMember whose value is stored surrounded by parentheses,
* as is.
*
 */
public class DbbSqlChunkQueryMember extends DbbSqlChunkGroupMember {

/**
* When true, setValue leaves the value unchanged.
*
 */
boolean  valueImmutable_ ;


/**
* Sets whether the value is protected from changes through setValue.
*
 */
public void setValueImmutable( boolean valueImmutable ) {
    valueImmutable_ = valueImmutable ;
}



/**
* Returns true if the value is set to be immutable.
*
 */
public boolean getValueImmutable() {
    return valueImmutable_ ;
}


/**
* Sets the value to use as the righthand operand of the operator in the
* criteria, surrounded by parentheses. Nothing is set if the value is
* immutable, the chunk is not active or v is null.
*
 */
public void setValue( String v ) {
    // An immutable value or an inactive chunk keeps whatever value_ already holds, and a null v is
    // ignored rather than stored.
    if ( !getValueImmutable() ) {
        if ( isActive() && v != null ) {
            StringBuffer buffer = new StringBuffer() ;
            // The leading space is kept, so v select id from t with operator in renders through
            // DbbSqlChunk.getSelectClause as <spec> in  (select id from t), with two spaces.
            buffer.append( " (" ).append( v ).append( ')' ) ;
            // Writes value_ directly, so processText and toDatabaseFormat never run and the
            // operator from construction or setOperator stays in force.
            value_ = buffer.toString() ;
        }
    }
}





/**
 * Called after the parent constructors, leaving the value mutable until setValueImmutable(true) is
 * called.
 */
private void init() {
    valueImmutable_ = false ;
}

/**
* Constructs an instance of DbbSqlChunkQueryMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkQueryMember(     DbbSqlTable table,
                                     String column,
                                     String label,
                                     DbbSqlOperator defaultOperator,
                                     Class datatype ) {

        // The parent constructors apply the DbbSqlChunk defaults and clear the group link before
        // init runs here.
        super( table, column, label, defaultOperator, datatype ) ;
        init() ;

}



/**
* Constructs an instance of DbbSqlChunkQueryMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkQueryMember(     DbbSqlTable table,
                                    String column,
                                    DbbSqlOperator operator,
                                    Class datatype ) {

        super( table, column, operator, datatype ) ;
        init() ;

}



/**
* Constructs an instance of DbbSqlChunkQueryMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkQueryMember(     DbbSqlTable table,
                                    String column,
                                    Class datatype ) {

        super( table, column, datatype ) ;
        init() ;

}



/**
* Constructs an instance of DbbSqlChunkQueryMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkQueryMember(     DbbSqlTable table,
                                    String column,
                                    String label,
                                    Class datatype ) {

        super( table, column, label, datatype ) ;
        init() ;

}



/**
* Constructs an instance of DbbSqlChunkQueryMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkQueryMember(     DbbSqlTable table,
                                     String column,
                                     DbbSqlOperator operator ) {

        super( table, column, operator ) ;
        init() ;

}



/**
* Constructs an instance of DbbSqlChunkQueryMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkQueryMember(     DbbSqlTable table,
                                     String column,
                                     String label,
                                     DbbSqlOperator operator ) {

        super( table, column, label, operator ) ;
        init() ;

}


/**
* Constructs an instance of DbbSqlChunkQueryMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkQueryMember(     DbbSqlTable table,
                                     String column,
                                     String label ) {

        super( table, column, label ) ;
        init() ;

}

/**
* Constructs an instance of DbbSqlChunkQueryMember. References to the
* container DbbSqlChunkGroup are set to null.
*
 */
public  DbbSqlChunkQueryMember(     DbbSqlTable table,
                                     String column ) {

        super( table, column ) ;
        init() ;

}


}
