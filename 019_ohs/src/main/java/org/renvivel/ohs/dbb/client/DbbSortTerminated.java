package org.renvivel.ohs.dbb.client;

import java.util.EventObject;

/**
 * Event signalling that a sort has terminated. Counts the number of
 * such events created.
 */
public class DbbSortTerminated extends EventObject {
  
  // -------------------------------------------------------------------------
  // Protected: data members.
  // -------------------------------------------------------------------------

   protected static int count = 0;
  // -------------------------------------------------------------------------
  // Public: get-accessors.
  // -------------------------------------------------------------------------
  
  public int getNum()  {
    // count is static, so this returns the total created so far across all instances, not this
    // event's own position.
    return count;
  }
 
  // -------------------------------------------------------------------------
  // Public: constructor.
  // -------------------------------------------------------------------------
 
  /**
   * Constructor.
   */ 
  public DbbSortTerminated( Object obj ) {
    super( obj ); 
    // Incremented only here, once per event constructed.
    count++;
    
  }
  
} // class DbbSortTerminated
