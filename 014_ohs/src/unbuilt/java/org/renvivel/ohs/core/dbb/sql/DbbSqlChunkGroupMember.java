/*
 * A query chunk that can be attached to a DbbSqlChunkGroup, which then produces its select clause
 * instead of the inherited logic. The constructors only forward their arguments to the matching
 * DbbSqlChunk constructors. The group link is added afterwards through setSqlChunkGroup.
 */
package org.renvivel.ohs.core.dbb.sql;

public class DbbSqlChunkGroupMember extends DbbSqlChunk {
    private static final long serialVersionUID = 1L;
    
    protected DbbSqlChunkGroup grp_ = null;

    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column, 
                                  String label,
                                  DbbSqlOperator op,
                                  Class<?> data_type){
       super(table, column, label, op, data_type); 
    }

    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column, 
                                  String label){
       super(table, column, label);
    }

    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column){
       super(table, column);
    }
	
    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column, 
                                  DbbSqlOperator op,
                                  Class<?> data_type){
       super(table, column, op, data_type); 
    }

    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column, 
                                  Class<?> data_type){
       super(table, column, data_type); 
    }

    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column, 
                                  String label,
                                  Class<?> data_type){
       super(table, column, label, data_type); 
    }
	
    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column, 
                                  DbbSqlOperator op){
       super(table, column, op); 
    }

    public DbbSqlChunkGroupMember(DbbSqlTable table, 
                                  String column, 
                                  String label,
                                  DbbSqlOperator op){
       super(table, column, label, op); 
    }
    

    public String getSelectClause(){
      String rc = null;
      // With no group attached, the inherited clause is returned unchanged. Once a group is set,
      // the group builds the expression and receives this member as its argument.
      if (grp_==null) {
        rc = super.getSelectClause();
      }
      else{
        rc = grp_.getExpressionClause(this); 
      }

      return rc;
    }

    /**
     * Passing null detaches the member, so getSelectClause falls back to the inherited clause.
     */
    public void setSqlChunkGroup(DbbSqlChunkGroup g){
      grp_ = g;
    }    

    public DbbSqlChunkGroup getSqlChunkGroup(){
      return grp_;
    } 
}
