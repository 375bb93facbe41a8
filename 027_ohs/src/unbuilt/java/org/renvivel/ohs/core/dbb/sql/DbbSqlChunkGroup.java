/*
 * Abstract group of SQL chunk members whose subclasses supply the expression clause that joins
 * them into part of a query. Adding and removing keep both sides linked: each member gets this
 * group as its back-reference on add and loses it on remove. The per-member clause uses the
 * group-wide clause unless a subclass overrides it.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;
import java.util.Vector;

/**
 * SQL chunk group class. It is an abstract class that groups together data 
 * used to construct a query for the database. Subclasses build the 
 * expression combining the members of the group.
 *
 */
public abstract class DbbSqlChunkGroup implements Serializable   {

   /**
    * Members in the order they were added; duplicates are kept, since addMember does not check for
    * them.
    */
   protected Vector<DbbSqlChunkGroupMember> members_ = new Vector<DbbSqlChunkGroupMember>();

   /** Constructor */
   public DbbSqlChunkGroup() {
      // empty
   } // constructor

   /**
    * This function returns the pertaining expression clause to 
    * elaborate for adding to the general statement. Since the 
    * object belongs to the DbbSqlChunkGroupMember objects that exist 
    * then the members can call on it in order to know what to elaborate.
    *
    * @return  String containing an expression clause
    */ 
   public abstract String getExpressionClause();

   /**
    * Get expression clause of the group for a member.
    *
    * @param m chunk group member
    * @return String containing the expression between the chunks of the chunk 
    *         group
    */ 
   protected String getExpressionClause(DbbSqlChunkGroupMember m) {
      return getExpressionClause();
   } // end getExpressionClause

   /**
    * Append a member to the end of the current collection of chunks.
    *
    * @param m chunk group member
    */ 
   public void addMember(DbbSqlChunkGroupMember m) {
      members_.addElement(m);
      m.setSqlChunkGroup(this);
   } // end addMember 

   /**
    * Remove list member of the chunk
    *
    * @param m chunk group member
    */ 
   public void removeMember(DbbSqlChunkGroupMember m) {
      // Only the first match is removed, and the back-reference is cleared only if the member was
      // found here, so removing a member of another group leaves its link alone.
      if (members_.removeElement(m)) {
         m.setSqlChunkGroup(null);
      }
   } // end removeMember 

} // end class
