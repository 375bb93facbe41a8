/*
 * Extends a group member with a sub-query value that can be locked against further change. The
 * constructors only forward to DbbSqlChunkGroupMember. setValueImmutable decides whether later
 * setValue calls take effect, so lock a member only after its final value has been stored.
 */
package org.renvivel.ohs.core.dbb.sql;

public class DbbSqlChunkQueryMember extends DbbSqlChunkGroupMember {
    private static final long serialVersionUID = 1L;
    /**
     * Package-private and false by default, so a new member accepts values until it is locked.
     */
    boolean valueImmutable_ = false;

    public DbbSqlChunkQueryMember(DbbSqlTable table, 
                                  String column, 
                                  String label,
                                  DbbSqlOperator op,
                                  Class<?> data_type){
       super(table, column, label, op, data_type); 
    }

    public DbbSqlChunkQueryMember(DbbSqlTable table, 
                                  String column, 
                                  DbbSqlOperator op,
                                  Class<?> data_type){
       super(table, column, op, data_type); 
    }

    public DbbSqlChunkQueryMember(DbbSqlTable table, 
                                  String column, 
                                  Class<?> data_type){
       super(table, column, data_type); 
    }

    public DbbSqlChunkQueryMember(DbbSqlTable table, 
                                  String column, 
                                  String label,
                                  Class<?> data_type){
       super(table, column, label, data_type); 
    }
	
    public DbbSqlChunkQueryMember(DbbSqlTable table, 
                                  String column, 
                                  DbbSqlOperator op){
       super(table, column, op); 
    }

    public DbbSqlChunkQueryMember(DbbSqlTable table, 
                                  String column, 
                                  String label,
                                  DbbSqlOperator op){
       super(table, column, label, op); 
    }

	    public DbbSqlChunkQueryMember(DbbSqlTable table, String column,
				String label) {
			super(table, column, label);
		}

	    public DbbSqlChunkQueryMember(DbbSqlTable table, String column) {
			super(table, column);
		}

    
    
    public void setValueImmutable(boolean value)
    {
        valueImmutable_ = value;
    }
    
    public boolean getValueImmutable()
    {
        return valueImmutable_;
    }
    
    /*
     * Unless the value is immutable, an active member stores the given
     * value wrapped in parentheses as its sub-query expression.
     */
    public void setValue(String value)
    {
        // A locked member ignores the call silently rather than reporting an error.
        if (getValueImmutable()) return;        
        
        String strExpr = null;
      
        // An inactive member or a null value leaves the previous value_ untouched. Otherwise
        // "select id from t" is stored as " (select id from t)", including the leading space.
        if (isActive() && value != null)
        {
           strExpr = " (" + value + ")";
            value_ = strExpr;
        }
    }
    
    
}
