package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.dfs.OpcReferee;

/**
 *  Class to managed the Total referee.  At runtime referees are required
 *  as primary referees and secondary referees.  Additionally a referees
 *  may both be assigned as primary and secondary. This class helps to 
 * keep track off the jobs assigned to a referee.
 */
public class RefereeContainer implements Comparable
{


    /**
     * compareTo reads the id through this referee, so a container built with null cannot be
     * compared.
     */
    private OpcReferee ref_ = null;

    /**
     * The primary counts are kept apart from the totals below. Nothing here keeps them in step, so
     * callers must update each count they mean to change.
     */
    private int currNumAssignedPrimary_ = 0;
    private int currNumAssignedLargePrimary_ = 0;

    private int currNumAssigned_ = 0;
    private int currNumLargeAssigned_ = 0;

    
     /**
    *   Constructor
    *   @param  ref the managed referee.
    */
    public RefereeContainer(OpcReferee ref)
    {
      ref_ = ref;
    }

    /**
    *  Get the managed referee.
    *  @return OpcReferee.
    */
    public OpcReferee getReferee()
    {
      return ref_;
    }


    /**
    *  Get the number of the currently assigned primary proposals for 
    *  this referee. 
    */
    public int getCurrNumAssignedPrimary()
    {
      return currNumAssignedPrimary_;
    }


    /**
    *  Get the number of the currently assigned proposals for this referee. 
    */
    public int getCurrNumAssigned()
    {
      return currNumAssigned_;
    }


    /**
    *  Get the number of the currently assigned  large proposals  for this referee. 
    */
    public int getCurrNumLargeAssigned()
    {
      return currNumLargeAssigned_;
    }



  /**
   *      Increase the number of the current assigned large referee 
   *      assignments.
   */
   public void incrCurrNumLargeAssigned()
   {
    currNumLargeAssigned_++;
   }

  /**
   *      decr the number of the current assigned large referee 
   *      assignments.
   */
   public void decrCurrNumLargeAssigned()
   {
    currNumLargeAssigned_--;
   }


  /**
   *      Increase the number of the current assigned referee 
   *      assignments.
   */
   public void incrCurrNumAssigned()
   {
    currNumAssigned_++;
   }

  /**
   *      decr the number of the current assigned referee 
   *      assignments, not below zero.
   */
   public void decrCurrNumAssigned()
   {
    // Floored at zero, so an extra decrement is ignored and the count never goes negative.
    if(currNumAssigned_ > 0)
      currNumAssigned_--;
   }


  /**
   *   Increase the number of the current assigned primary referee assignments.
   */
   public void incrCurrNumAssignedPrimary()
   {
    currNumAssignedPrimary_++;
   }


  /**
   *   Decrease the number of the current assigned primary referee assignments.
   */
   public void decrCurrNumAssignedPrimary()
   {
    // Same zero floor as decrCurrNumAssigned.
    if(currNumAssignedPrimary_ > 0)
    	currNumAssignedPrimary_--;
   }





  /**
   *   Increase the number of the current assigned large primary referee assignments.
   */
   public void incrCurrNumAssignedLargePrimary()
   {
    currNumAssignedLargePrimary_++;
   }


  /**
   *   Decrease the number of the current assigned large primary referee assignments.
   */
   public void decrCurrNumAssignedLargePrimary()
   {
    if(currNumAssignedLargePrimary_ > 0)
    	currNumAssignedLargePrimary_--;
   }


  /**
   *     getCurrNumAssignedLargePrimary()
   */
   public int getCurrNumAssignedLargePrimary()
   {
    return currNumAssignedLargePrimary_;
   }


    /**
    *   Comparision implementation, ordered by referee id.
    */
     public int compareTo(Object obj)
     {
     	if(obj instanceof RefereeContainer)
     	{ 
          RefereeContainer cont = (RefereeContainer) obj;
          // Sorts ascending by referee id. For example, ids 3 and 7 give -4, so this container
          // sorts first. Any other argument type throws ClassCastException.
          return (int)(getReferee().getId() - cont.getReferee().getId());
     	}
     	else
     	   throw new ClassCastException("Not a RefereeContainer obj");
     }

}
