package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.dfs.OpcReferee;

/**
 * this class encapsulates all data relative to each referee that have to be displayed
 * by the OBServing Program Committee Member.
 **/
public class RefereeContainer implements Comparable {
   // reference to OpcReferee object that is encapsulated
   private OpcReferee ref_;
   // if > 0 referee is a primary referee
   private int currNumAssignedPrimary_;
   // if > 0 referee is a primary referee for a large proposal
   private int currNumAssignedLargePrimary_;
   // totale number of assigned referee
   private int currNumAssigned_;
   // total number of large proposals assigned to the referee
   private int currNumLargeAssigned_;

 /**
  * wrapped object that hold all data
  **/
  public OpcReferee getReferee() {
   return ref_;
  }// getReferee

 /**
  * number of primary assignment done for this OpcReferee
  * @return int number of primary assignments
  **/
  public int getCurrNumAssignedPrimary() {
   return currNumAssignedPrimary_;
  }// getCurrNumAssignedPrimary

 /**
  * number of assignment done for this OpcReferee
  * @return int number of  assignments
  **/
  public int getCurrNumAssigned() {
   return currNumAssigned_;
  }// getCurrNumAssigned

 /**
  * number of large assignment done for this OpcReferee
  * @return int number of large assignment done for this OpcReferee
  **/
  public int getCurrNumLargeAssigned() {
   return currNumLargeAssigned_;
  }// getCurrNumLargeAssigned

 /**
   * increase number of large assignment  done for this OpcReferee
   * @return void
   **/
   public void incrCurrNumLargeAssigned() {
    currNumLargeAssigned_++;
   }// incrCurrNumLargeAssigned

 /**
  * decrease number of large assignment  done for this OpcReferee
  * @return void
  **/
   public void decrCurrNumLargeAssigned() {
    // Unlike the other decrements, this one has no floor and can go below zero.
    currNumLargeAssigned_--;
   }// decrCurrNumLargeAssigned


 /**
  * increase number of assignment done for this OpcReferee
  * @return void
  **/
  public void incrCurrNumAssigned() {
   currNumAssigned_++;
  }// incrCurrNumAssigned

 /**
   * decrease number of assignment  done for this OpcReferee
   * @return void
   **/
   public void decrCurrNumAssigned() {
    // Floors at zero, so extra removals never make the count negative.
    if (currNumAssigned_>0)
         currNumAssigned_--;
   }// decrCurrNumAssigned

 /**
  * increase number of primary assignment done for this OpcReferee
  * @return void
  **/
  public void incrCurrNumAssignedPrimary() {
   currNumAssignedPrimary_++;
  }// incrCurrNumAssignedPrimary


 /**
  * decrease number of primary assignment done for this OpcReferee
  * @return void
  **/
  public void decrCurrNumAssignedPrimary() {
   if (currNumAssignedPrimary_>0)
     currNumAssignedPrimary_--;
  }// decrCurrNumAssignedPrimary

 /**
  * increase number of primary assignment done for this OpcReferee for large proposal
  * @return void
  **/
   public void incrCurrNumAssignedLargePrimary() {
    currNumAssignedLargePrimary_++;
   }// incrCurrNumAssignedLargePrimary


 /**
  * decrease number of primary assignment done for this OpcReferee for large proposal
  * @return void
  **/
   public void decrCurrNumAssignedLargePrimary() {
    if (currNumAssignedLargePrimary_>0)
      currNumAssignedLargePrimary_--;
   }// decrCurrNumAssignedLargePrimary

 /**
  * get number of primary assignment done for this OpcReferee for large proposal
   * @return int number of large assignment done as a primary
  **/
   public int getCurrNumAssignedLargePrimary() {
    return currNumAssignedLargePrimary_;
   }// getCurrNumAssignedLargePrimary

  /** compares referee containers by the id of the wrapped referee */
  public int compareTo(Object obj) {
    if (obj instanceof RefereeContainer) {
        RefereeContainer refCont = (RefereeContainer) obj;
        // The id difference is cast to int, so ids far apart can overflow and give the wrong sign.
        return (int) (this.getReferee().getId() -
                      refCont.getReferee().getId());
    }
    // Comparing with any other type is rejected rather than ordered.
    throw new ClassCastException ("Not a RefereeContainer obj" );
  }//compareTo

  /** initialise local variables */
  private final void initFields(){
    // Counters start at zero for every new wrapper, so counts are per container object and are not
    // read from the database.
    ref_ = null;
    currNumAssignedPrimary_      = 0;
    currNumAssignedLargePrimary_ = 0;
    currNumAssigned_             = 0;
    currNumLargeAssigned_        = 0;
  }

  public RefereeContainer (OpcReferee ref){
    initFields ();

    ref_ = ref;
  } // constructor
}
