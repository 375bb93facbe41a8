/*
 * Carries one instrument's filter name and value for a run of a program, filled through plain
 * setters. getRunId combines the program id and the run description through
 * DbaseHandlerObsRun.buildRunId, so both should be set first.
 */
package org.renvivel.ohs.phrs.writer;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerObsRun;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

public class InstrumentConf extends BusinessObject{

  private long progId_;
  /**
   * Starts as an empty string, not null, so getRunId passes an empty description if setRunDesc is
   * never called.
   */
  private String runDesc_ = "";

  private String filterName_ = "";
  private String filterValue_ = "";

  /**
   * Unlike the other strings, this stays null until setInstrument is called.
   */
  private String instrument_;

  public long getRunId() throws ObjectIOException{

    return DbaseHandlerObsRun.buildRunId(progId_, runDesc_);
  }

  public void setFilterName(String filterName){

    this.filterName_ = filterName;
  }

  public String getFilterName(){
    return filterName_;
  }

  public void setFilterValue(String filterValue){
    this.filterValue_ = filterValue;
  }

  public String getFilterValue(){
    return filterValue_;
  }

  public void setRunDesc(String runDesc){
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

  public Object accept(BusinessVisitor visitor,Object obj){
      return null;
  }

  public void setInstrument(String instrument){
    this.instrument_ = instrument;
  }

  public String getInstrument(){
    return instrument_;
  }


}
