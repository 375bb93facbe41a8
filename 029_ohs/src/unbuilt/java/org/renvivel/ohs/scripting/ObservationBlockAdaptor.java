/*
 * Wraps a CalibrationBlock for scripts and also handles its ObservationBlock subtype. Data that
 * only an ObservationBlock has is reached through instanceof checks: target, constraint set,
 * finding charts, time intervals and the acquisition template. For plain calibration blocks it
 * returns null, 0 or an empty string. Templates are numbered with 0 for the observation block's
 * own signature and 1 to n for the OD signatures. The setters write straight into the wrapped
 * block.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;

/**
 * Wrap a CalibrationBlock to get a scripting view.
 * This class supports both Observation and Calibration Blocks
 */

public class ObservationBlockAdaptor implements ObservationBlockAPI {

  private CalibrationBlock blk_;

  public ObservationBlockAdaptor(CalibrationBlock calBlock){
    init();
    blk_ = calBlock;
  }

  /**
   * Returns the wrapped block itself, so changes made through the setters below can be seen
   * through it.
   */
  public CalibrationBlock getBlock(){
    return(blk_);
  }

  private final void init(){
     blk_ = null;
   }

  /**
   * Counts only the OD signatures, not the acquisition template, and returns 0 when the signature
   * array is null.
   */
  public int getNumberOfODTemplates(){
    int re=0;
    TemplateSignature[] t_sig;
    t_sig = blk_.getOd().getSignatures();
    if(t_sig != null){
      re = t_sig.length;
    }
    return(re);
  }

  public int getNumberOfFindingCharts(){
    int re=0;
    if(blk_ instanceof ObservationBlock){
      ObservationBlock ob = (ObservationBlock)blk_;
      FindingChart[] f_chart = ob.getFindingCharts();
      if(f_chart != null){
        re = f_chart.length;
      }
    }
    return(re);
  }

  /**
   * Index n greater than 0 maps to OD signature n-1. For example, n=2 gives t_sig[1] wrapped with
   * number 2. Index 0 on a plain calibration block, a negative index, or an index past the array
   * all return null.
   */
  public TemplateAPI getTemplateAt(int n){
    TemplateAdaptor tara = null;
    TemplateSignature tsig;

    if((n==0) && (blk_ instanceof ObservationBlock)){
      // Assume this is in the Observation Block
      tsig = (((ObservationBlock)blk_).getTemplateSignature());
      if(tsig != null){
        tara = new TemplateAdaptor(tsig,0);
      }
    }else if(n>0){
      n--;
      TemplateSignature[] t_sig;
      t_sig = blk_.getOd().getSignatures();
      if(t_sig != null){
        if(t_sig.length > n){
          tara = new TemplateAdaptor(t_sig[n],(n+1));
        }
      }
    }
    return(tara);
  }

  public String getName(){
    return(ScriptingUtilities.nullToEmptyString(blk_.getName()));
  }

  public String getId(){
    String re;
    // A zero id gives "0". A negative id uses the converted database id when that is nonzero and
    // otherwise gives the negative id, so -5 with database id 0 gives "-5". A positive id gives
    // the raw database id without conversion.
    if(blk_.getId() == 0){
      re = ""+blk_.getId();
    }else if(blk_.getId() < 0){
      if(blk_.getDbaseId() != 0){
        re = ""+Config.getCfg().uniqueToTableId(blk_.getDbaseId());
      }else{
        re = ""+blk_.getId();
      }
    }else{
      re = ""+blk_.getDbaseId();
    }
    return(re);
  }

  public String getRunID(){
    return(ScriptingUtilities.nullToEmptyString(blk_.getObsRun().getProgId()));
  }

  public String getRunMode(){
    return(ScriptingUtilities.nullToEmptyString(blk_.getObsRun().getObsMode()));
  }

  public String getInstrumentName(){
    return(ScriptingUtilities.nullToEmptyString(blk_.getOd().getInstrument()));
  }

  /**
   * Returns null for blocks that are not ObservationBlocks. The target getters below turn that
   * into an empty string, 0 or null.
   */
  private final Target accessTarget(){
    Target targ = null;
    if(blk_ instanceof ObservationBlock){
      targ = ((ObservationBlock)blk_).getTarget();
    }
    return(targ);
  }

  public String getTargetName(){
    String re=null;
    Target tar = accessTarget();
    if(tar!=null){
      re = tar.getName();
    }
    return(ScriptingUtilities.nullToEmptyString(re));
  }

  public int getTargetRa(){
    int re=0;
    Target tar = accessTarget();
    if(tar!=null){
      re = tar.getRA();
    }
    return(re);
  }

  public int getTargetDec(){
    int re=0;
    Target tar = accessTarget();
    if(tar!=null){
      re = tar.getDeclination();
    }
    return(re);
  }

  public String getType(){
    // Unlike getName, the type is returned without converting null to an empty string.
    return(blk_.getType());
  }


  public TargetAPI getTarget(){
    TargetAPI re=null;
    Target tar = accessTarget();
    if(tar != null){
      re = new TargetAdaptor(tar);
    }
    return(re);
  }


  public ConstraintSetAPI getConstraintSet(){
    ConstraintSetAPI cSet=null;
    if(blk_ instanceof ObservationBlock){
      cSet = new ConstraintSetAdaptor(((ObservationBlock)blk_).getConstraintSet());
    }
    return(cSet);
  }

  public TimeIntervalSetAPI getTimeIntervals(){
    TimeIntervalSetAPI tSet = null;
    // Both the block type and a non-null interval set are required; otherwise null is returned.
    if(blk_ instanceof ObservationBlock
       && ((ObservationBlock)blk_).getTimeIntervals() != null){
      tSet = new TimeIntervalSetAdaptor(((ObservationBlock)blk_).getTimeIntervals());
    }
    return(tSet);
  }

  /**
   * This gives the same result as getTemplateAt(0), so a plain calibration block returns null.
   */
  public TemplateAPI getAcquisitionTemplate(){
    // The Aquisition Template is the 0th Template.
    return(getTemplateAt(0));
  }

  public int getExposureTime(){
    return(blk_.getExposureTime());
  }

  public int getExecutionTime(){
    return(blk_.getExecutionTime());
  }

  /**
   * Writes through to the wrapped block; nothing is cached in the adaptor.
   */
  public void setExecutionTime(int secs){
    blk_.setExecutionTime(secs);
  }

  public void setExposureTime(int secs){
    blk_.setExposureTime(secs);
  }

}
