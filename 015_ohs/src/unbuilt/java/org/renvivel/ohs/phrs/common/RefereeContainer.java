package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.dfs.OpcReferee;

/**
 * Standard class to manage a referee life cycle
 * It wraps an OpcReferee and keeps the number of proposals the referee
 * is currently assigned to (as primary, standard and large programmes).
 */
public class RefereeContainer {
  /**
   * Counters start at zero per container and are not read from or written to the database here.
   */
  private OpcReferee ref_;
/**
* Constructs a referee container for the treatment of referee related
* aspects of the online system
* @param ref instance of the referee as identified in the database entry
*/
  public RefereeContainer(OpcReferee ref)
    {
      ref_ = ref;

    }
  public OpcReferee getReferee()
    {
      return ref_;
    }
  public int getCurrNumAssignedPrimary()
    {
      return currNumAssignedPrimary_;
    }
  public int getCurrNumAssigned()
    {
      return currNumAssigned_;
    }
  public int getCurrNumLargeAssigned()
    {
      return currNumLargeAssigned_;
    }
  public void incrCurrNumLargeAssigned()
    {
       currNumLargeAssigned_ += 1;
    }
  public void decrCurrNumLargeAssigned()
    {
       // Not floored at zero; an unmatched decrement makes the count negative.
       currNumLargeAssigned_ -= 1;
    }
  public void incrCurrNumAssigned()
    {
       currNumAssigned_ += 1;
    }
  public void decrCurrNumAssigned()
    {
       currNumAssigned_ -= 1;
    }
  public void incrCurrNumAssignedPrimary()
    {
       currNumAssignedPrimary_ += 1;
    }
  public void decrCurrNumAssignedPrimary()
    {
       // Paired with setPrimaryReferee's increment and removeReferees' decrement.
       currNumAssignedPrimary_ -= 1;
    }
  private int currNumAssignedPrimary_;
  private int currNumAssigned_;
  private int currNumLargeAssigned_;
}
