/*
 * Presents a CalibrationBlock to scripts as ObservationBlockAPI. Name, run, OD templates, times
 * and id are read from the wrapped block on each call. Target, constraint set, time intervals,
 * finding charts and the acquisition template exist only when the block is an ObservationBlock;
 * for other blocks those getters give 0, null or an empty string. Templates are numbered with the
 * acquisition template at index 0 and the OD templates from index 1, so getNumberOfODTemplates
 * leaves out the acquisition slot.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;

/**
 * The external representation of an observation block
 * for the scripting interface.
 */
public class ObservationBlockAdaptor implements ObservationBlockAPI {

    /** The block we work with. */
    private CalibrationBlock blk_ = null;

    /**
     * Construct using the given block.
     */
    public ObservationBlockAdaptor(CalibrationBlock blk){
        blk_ = blk;
    }

    public CalibrationBlock getBlock(){
        return blk_;
    }

    public int getNumberOfODTemplates(){
        int rc = 0;
        // Counts OD signatures only; a null array counts as 0.
        TemplateSignature[] od = blk_.getOd().getSignatures();
        if(od != null){
            rc = od.length;
        }
        return rc;
    }

    public int getNumberOfFindingCharts(){
        int rc = 0;
        if(blk_ instanceof ObservationBlock){
            FindingChart[] fcs = ((ObservationBlock)blk_).getFindingCharts();
            if(fcs != null){
                rc = fcs.length;
            }
        }
        return rc;
    }

    /**
     * Returns null if undefined
     */
    public TemplateAPI getTemplateAt(int templateIndex){
        TemplateAPI rc = null;
        TemplateSignature tmpl = null;
        // Index 0 exists only for an ObservationBlock. An index n above 0 maps to OD signature
        // n-1, so getTemplateAt(2) wraps od[1] and tags it with index 2. Negative indexes, and
        // indexes past the end of the OD list, give null.
        if(templateIndex == 0 && blk_ instanceof ObservationBlock){
            TemplateSignature tpl = ((ObservationBlock)blk_).getTemplateSignature();
            if(tpl != null){
                rc = new TemplateAdaptor(tpl,0);
            }
        } else if(templateIndex > 0) {
            templateIndex--;
            TemplateSignature[] od = blk_.getOd().getSignatures();
            if(od != null && od.length > templateIndex){
                rc = new TemplateAdaptor(od[templateIndex],templateIndex+1);
            }
        }
        return rc;
    }

    public String getName(){
        return ScriptingUtilities.nullToEmptyString(blk_.getName());
    }

    public String getId(){
        String rc = "";
        // An id of 0 is returned as "0". A negative id is replaced by the database id mapped
        // through Config.uniqueToTableId when that id is nonzero, and kept otherwise, so id -5
        // with database id 0 gives "-5". A positive id returns the database id without mapping.
        if (blk_.getId() == 0){
            rc = "" + blk_.getId();
        } else if (blk_.getId() < 0){
            if (blk_.getDbaseId() != 0){
                rc = "" + Config.getCfg().uniqueToTableId(blk_.getDbaseId());
            } else {
                rc = "" + blk_.getId();
            }
        } else {
            rc = "" + blk_.getDbaseId();
        }
        return rc;
    }

    public String getRunID(){
        String rc = ScriptingUtilities.nullToEmptyString(blk_.getObsRun().getProgId());
        return rc;
    }

    public String getRunMode(){
        String rc = ScriptingUtilities.nullToEmptyString(blk_.getObsRun().getObsMode());
        return rc;
    }

    // Returns an empty string if undefined
    public String getInstrumentName(){
        String rc = blk_.getOd().getInstrument();
        return ScriptingUtilities.nullToEmptyString(rc);
    }

    // Returns null if undefined
    private Target accessTarget(){
        Target rc = null;
        if(blk_ instanceof ObservationBlock) {
            rc = ((ObservationBlock)blk_).getTarget();
        }
        return rc;
    }

    // Returns an empty string if undefined
    public String getTargetName(){
        String rc = null;
        Target t = accessTarget();
        if(t != null){
            rc = t.getName();
        }
        return ScriptingUtilities.nullToEmptyString(rc);
    }

    // Returns 0 if undefined
    public int getTargetRa(){
        int rc = 0;
        Target t = accessTarget();
        if(t != null){
            // Returns the RA exactly as Target stores it. A 0 result is also what comes back when
            // there is no target.
            rc = t.getRA();
        }
        return rc;
    }

    // Returns 0 if undefined
    public int getTargetDec(){
        int rc = 0;
        Target t = accessTarget();
        if(t != null){
            rc = t.getDeclination();
        }
        return rc;
    }

    public String getType(){
        return blk_.getType();
    }

    // Returns instance, or null if undefined.
    public TargetAPI getTarget(){
        Target t = accessTarget();
        TargetAPI rc;
        if(t != null){
            // Each call makes a new adaptor around the Target held by the block.
            rc = new TargetAdaptor(t);
        } else {
            rc = null;
        }
        return rc;
    }

    // Returns null if undefined.
    public ConstraintSetAPI getConstraintSet(){
        ConstraintSetAPI rc;
        // Any ObservationBlock yields an adaptor; its constraint set is wrapped as it is.
        if(blk_ instanceof ObservationBlock) {
          rc = new
              ConstraintSetAdaptor(((ObservationBlock) blk_).
                                   getConstraintSet());
        } else rc = null;
        return rc;
    }

    // Returns null if undefined.
    public TimeIntervalSetAPI getTimeIntervals(){
        TimeIntervalSetAPI rc;
        // Returns null both for non-observation blocks and when the block has no intervals, so a
        // non-null result always wraps an existing array.
        if(blk_ instanceof ObservationBlock &&
           ((ObservationBlock)blk_).getTimeIntervals() != null){
            rc = new TimeIntervalSetAdaptor(((ObservationBlock)blk_).getTimeIntervals());
        } else {
            rc = null;
        }
        return rc;
    }
    // Returns null if undefined.
    public TimeIntervalSetAPI getSTTimeIntervals(){
        TimeIntervalSetAPI rc;
        if(blk_ instanceof ObservationBlock &&
           ((ObservationBlock)blk_).getSTTimeIntervals() != null){
            rc = new TimeIntervalSetAdaptor(((ObservationBlock)blk_).getSTTimeIntervals());
        } else {
            rc = null;
        }
        return rc;
    }

    /**
     * Returns the acquisition template.
     * Returns null if not found.
     */
    public TemplateAPI getAcquisitionTemplate(){
        return getTemplateAt(0);
    }
        /**
     *@return the exposure time
     */
    public int getExposureTime(){
      return blk_.getExposureTime();
    }

    /**
     *@return the execution time
     */
    public int getExecutionTime(){
      return blk_.getExecutionTime();
    }

    /**
     Sets the execution time
     */
    public void  setExecutionTime(int execTime){
      // Writes straight into the wrapped block, which getBlock also hands out.
      blk_.setExecutionTime(execTime);
    }

    public void  setExposureTime(int expTime){
      blk_.setExposureTime(expTime);
    }

     public int getNumberOfSiderealTimeIntervals(){
        int rc = 0;
        if(blk_ instanceof ObservationBlock){
            // Counts the same sidereal-time array that getSTTimeIntervals wraps; a null array
            // counts as 0.
            TimeInterval[] tis = ((ObservationBlock)blk_).getSTTimeIntervals();
            if(tis != null){
                rc = tis.length;
            }
        }
        return rc;
    }
}
