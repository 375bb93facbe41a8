/*
 * Extends a plain SQL chunk with an optional link to the chunk group it belongs to, and sends
 * select-clause generation through that group when the link is set. The constructors only pass
 * their arguments on to the matching DbbSqlChunk constructors. The group link starts null, so a
 * member behaves as an ordinary chunk until setSqlChunkGroup is called.
 */
package org.renvivel.ohs.core.dbb.sql;

/**
 * SQL chunk group member class is an entity component of a 
 * DbbSqlChunkGroup object.
 *
 */
public class DbbSqlChunkGroupMember extends DbbSqlChunk {

   /**
    * Null means the member stands alone; when set, the group, not this chunk, produces this
    * member's select clause.
    */
   protected DbbSqlChunkGroup grp_ = null;

   /** Constructor */ 
   public DbbSqlChunkGroupMember(
          DbbSqlTable table, String column, String label,
          DbbSqlOperator op, Class data_type) {
      super(table, column, label, op, data_type);
   } // constructor

   /** Constructor */ 
   public DbbSqlChunkGroupMember(
          DbbSqlTable table, String column, String label) {
      super(table, column, label);
   } // constructor

   /** Constructor */ 
   public DbbSqlChunkGroupMember(
          DbbSqlTable table, String column) {
      super(table, column);
   } // constructor

   /** Constructor */ 
   public DbbSqlChunkGroupMember(
          DbbSqlTable table, String column, DbbSqlOperator op, Class data_type) {
      super(table, column, op, data_type);
   } // constructor

   /** Constructor */ 
   public DbbSqlChunkGroupMember(
          DbbSqlTable table, String column, Class data_type) {
      super(table, column, data_type);
   } // constructor

   /** Constructor */ 
   public DbbSqlChunkGroupMember(
          DbbSqlTable table, String column, String label, Class data_type) {
      super(table, column, label, data_type);
   } // constructor

   /** Constructor */ 
   public DbbSqlChunkGroupMember(
          DbbSqlTable table, String column, DbbSqlOperator op) {
      super(table, column, op);
   } // constructor

   /** Constructor */ 
   public DbbSqlChunkGroupMember(
          DbbSqlTable table, String column, String label, DbbSqlOperator op) {
      super(table, column, label, op);
   } // constructor

   /**
    * Get the 'select' clause for the chunk. If the chunk belongs to a group,
    * the expression clause of the group is returned.
    *
    * @return String containing the select clause of the chunk.
    */ 
   public String getSelectClause() {
      String rc = null;
      if (grp_ == null) {
         rc = super.getSelectClause();
      } else {
         // The group receives this member as its argument; that overload, not the no-argument
         // getExpressionClause, is what runs here.
         rc = grp_.getExpressionClause(this);
      }
      return rc;
   } // end getSelectClause

   /**
    * Set the chunk group this member belongs to.
    */
   public void setSqlChunkGroup(DbbSqlChunkGroup g) {
      // Passing null detaches the member and returns getSelectClause to the inherited behaviour.
      grp_ = g;
   } // end setSqlChunkGroup

   /**
    * Get the chunk group this member belongs to.
    */
   public DbbSqlChunkGroup getSqlChunkGroup() {
      return grp_;
   } // end getSqlChunkGroup

} // end class
