package org.renvivel.ohs.dfs;

/**
 * Dummy default implementation of visitor pattern
 * for iterating over Business Objects.
 */
public class VisitorAdaptor implements BusinessVisitor {

    /**
     * Visitor default implementation 
     *
     * @param predecessor Current position in business graph
     * @param data Client defined data context
     * @return Updated data context
     */
   protected Object commonVisitor(BusinessObject predecessor, Object data) {
      // The data context comes back unchanged, so a traversal that feeds each return value
      // forward keeps the client data.
      return data;
   }

   /**
    * Every overload funnels into commonVisitor, so a subclass can override one node type and
    * inherit the default for the rest.
    */
   public Object visit(org.renvivel.ohs.dfs.CalibrationBlock visitee, Object data) {
      return commonVisitor((BusinessObject) visitee, data);
   }
   public Object visit(org.renvivel.ohs.dfs.ConstraintSet visitee, Object data) {
      return commonVisitor((BusinessObject) visitee, data);
   }
   public Object visit(org.renvivel.ohs.dfs.ObservationBlock visitee, Object data) {
      return commonVisitor((BusinessObject) visitee, data);
   }
   public Object visit(org.renvivel.ohs.dfs.ObservationDescription visitee, Object data) {
      return commonVisitor((BusinessObject) visitee, data);
   }
   public Object visit(org.renvivel.ohs.dfs.ObservingRun visitee, Object data) {
      return commonVisitor((BusinessObject) visitee, data);
   }
   public Object visit(org.renvivel.ohs.dfs.Queue visitee, Object data) {
      return commonVisitor((BusinessObject) visitee, data);
   }
   public Object visit(org.renvivel.ohs.dfs.Target visitee, Object data) {
      return commonVisitor((BusinessObject) visitee, data);
   }

}
