package org.renvivel.ohs.phrs.common;

import java.util.Vector;

/**
 * Standard class to manage a collection of proposals
 * A system can be interested in the submitted proposals, the review collection 
 * of proposals, the Phase 2 collection  etc.
 */
public class ProgrammeMgr {
  /**
   * Kept private with no accessors, so it is reachable only from inside this class.
   */
  private Vector programmeContainerList_ = new Vector();  
}
