package org.renvivel.ohs.dbb.client;

import java.util.EventObject;

/**
 *
 * Event telling that a sort has terminated.
 * Counts the number of events created.
 *
 */

public class DbbSortTerminated extends EventObject
  {
  /**
   * A class-wide counter shared by all instances and never reset, so getNum reports how many
   * events have been created so far, not an id for this event.
   */
  protected static int count = 0;

  /**
   * Creates a new instance of DbbSortTerminated
   * @param theSource the <code>Object</code> acting as source to be set
   */
  public DbbSortTerminated (Object theSource)
    {
    super (theSource);
    count ++;
    }

  public int getNum (){

      return count;
  } // End of method "public int getNum ()"
 
  }
