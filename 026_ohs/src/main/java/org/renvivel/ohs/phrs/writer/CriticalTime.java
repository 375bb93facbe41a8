package org.renvivel.ohs.phrs.writer;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerObsRun;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * Timing constraint for one observing run, tied to that run by program ID plus run description
 * rather than by a stored run ID.
 */
public class CriticalTime extends BusinessObject implements RunTimingConstraints{

  private String runDesc_;
  private long progId_;

  private long fromDate_;
  private long toDate_;

  private String comments_;

  private int tcIndex_;

  /**
   * Not final, and subclasses give their own code by overriding getType; a field of the same name
   * in a subclass only hides this one.
   */
  protected static String TYPE = "C";

  public Object accept(BusinessVisitor visitor,Object obj){
    return null;
  }

  /**
   * Recomputed on every call, so it follows the latest setProgId and setRunDesc; runDesc_ stays
   * null until set.
   */
  public long getRunId() throws ObjectIOException{
    return DbaseHandlerObsRun.buildRunId(progId_, runDesc_);
  }

  /**
   * Setter for property fromDate.
   * @param fromDate New value of property fromDate.
   */
  public void setFromDate(long fromDate){

    this.fromDate_ = fromDate;
  }

  public long getFromDate(){
    return fromDate_;
  }

  /**
   * Setter for property toDate.
   * @param toDate New value of property toDate.
   */
  public void setToDate(long toDate){

    this.toDate_ = toDate;
  }

  public long getToDate(){
    return toDate_;
  }

  /**
   * Setter for property comments.
   * @param comments New value of property comments.
   */
  public void setComments(String comments){

    this.comments_ = comments;
  }

  public String getComments(){
    return comments_;
  }

  /**
   * Setter for property tcIndex.
   * @param tcIndex New value of property tcIndex.
   */
  public void setTcIndex(int tcIndex){

    this.tcIndex_ = tcIndex;
  }

  public int getTcIndex(){
    return tcIndex_;
  }

  public String getType(){
    return TYPE;
  }

  public void  setRunDesc(String runDesc){
    this.runDesc_ = runDesc;
  }

  public String getRunDesc(){
    return runDesc_;
  }

  public void setProgId(long progId){
    this.progId_ = progId;
  }

  public long getProgId(){
    return progId_;
  }

  public void postProecess(){
  }
}
