package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;

/**
 * This class adapts a {@link CalibrationBlock} to the scripting interface,
 * providing the additional methods of an OB where available
 */
public class ObservationBlockAdaptor implements ObservationBlockAPI {

    /**
     * The block may be a plain calibration block; OB-only features are reached through instanceof
     * checks.
     */
    private CalibrationBlock blk_ = null;

    /**
     * Public constructor which instantiates the class passing over
     * a Calibration/Observation block instance
     *
     * @param blk Calibration/Observation choosed to be processed
     */
    public ObservationBlockAdaptor(CalibrationBlock blk) {
        blk_ = blk;
    }

    public CalibrationBlock getBlock() {
        return blk_;
    }

    /**
     * Return the total number of TemplateSignature that belong to this Observation
     *
     * @return total number of TemplateSignature
     */
    public int getNumberOfODTemplates() {
        int rc = 0;
        // Assumes the block always has an observation description; a null one throws here.
        TemplateSignature[] od = blk_.getOd().getSignatures();
        if (od != null)
            rc = od.length;
        return rc;
    }

    public int getNumberOfFindingCharts() {
        int rc = 0;
        if (blk_ instanceof ObservationBlock) {
            FindingChart[] fcs = ((ObservationBlock)blk_).getFindingCharts();
            if (fcs != null)
                rc = fcs.length;
        }
        return rc;
    }


    /**
     * Retrieve the TemplateSignature to which index corresponds
     *
     * @param templateIndex index that corresponds to the TemplateSignature to retrieve
     * @return TemplateSignature instance or null
     */
    public TemplateAPI getTemplateAt(int templateIndex) {
        TemplateAPI rc = null;
        TemplateSignature tmpl = null;

        // Index 0 is the acquisition template, which exists only on an ObservationBlock;
        // calibration blocks return null for it.
        if (templateIndex == 0  &&  blk_ instanceof ObservationBlock) {
            TemplateSignature tpl = ((ObservationBlock)blk_).getTemplateSignature();
            if (tpl != null)
                rc = new TemplateAdaptor(tpl, 0);
        }
        else if (templateIndex > 0) {
            // Indices from 1 upwards map to the description signatures shifted by one, e.g. index
            // 3 gives od[2] with adaptor index 3.
            templateIndex -= 1;
            TemplateSignature[] od = blk_.getOd().getSignatures();
            // An index past the last signature yields null rather than an exception.
            if (od != null &&
                od.length > templateIndex)
                rc = new TemplateAdaptor(od[templateIndex], (templateIndex + 1));
        }

        return rc;
    }

    /**
     * Retrieve the Observation name
     *
     * @return observation name or empty string if name is null
     */
    public String getName() {
        return ScriptingUtilities.nullToEmptyString(blk_.getName());
    }

    /**
     * Returns the id associated with the observation block.
     * <p>A zero id is returned as is. For a negative (transient) id the
     * unique database id is returned if available, otherwise the transient
     * id. For a positive id the database id is returned.
     * @return transient or database id, or zero
     */
    public String getId() {
        String rc;
        // Zero is returned as is, without a database lookup.
        if (blk_.getId() == 0) {
            rc = "" + blk_.getId();
        }
        else if (blk_.getId() < 0) {
            // check for database id first
            if (blk_.getDbaseId() != 0) {
                // A negative id marks a transient block, which uses its database id if registered;
                // e.g. id -5 with database id 0 returns "-5".
                rc = "" + Config.getCfg().uniqueToTableId(blk_.getDbaseId());
            } else {
               // if there is no registered database id then use the transient id
                rc = "" + blk_.getId();
            }
        }
        else {
            // A positive id returns the raw database id, not mapped through uniqueToTableId as in
            // the negative case.
            rc = "" + blk_.getDbaseId();
        }

        return rc;
    }

    /**
     * Retrieve the program Id associated with the observation
     *
     * @return program id or empty string if id is null
     */
    public String getRunID() {
        // Assumes an observation run is always attached; only the program id may be null.
        String rc = ScriptingUtilities.nullToEmptyString(blk_.getObsRun().getProgId());
        return rc;
    }

    /**
     * Retrieve the observation mode
     *
     * @return observation mode or empty string if mode is null
     */
    public String getRunMode() {
        String rc = ScriptingUtilities.nullToEmptyString(blk_.getObsRun().getObsMode());
        return rc;
    }
    public String getInstrumentName() {
        String rc =   blk_.getOd().getInstrument();
        return ScriptingUtilities.nullToEmptyString(rc);
    }

    /**
     * Convenience method to check if the embedded calibration block
     * is an observation block, and if so, then access the {@link Target}
     * class instance that it contains
     * @return Target class instance or null
     */
    private Target accessTarget() {
        Target rc = null;
        // Calibration blocks have no target, so every target getter falls back to empty or zero.
        if (blk_ instanceof ObservationBlock)
            rc = ((ObservationBlock)blk_).getTarget();
        return rc;
    }

    /**
     * Retrieve the target name
     *
     * @return target name or empty string if name is null
     */
    public String getTargetName() {
        String rc = null;
        Target t = accessTarget();
        if (t != null)
            rc = t.getName();
        return ScriptingUtilities.nullToEmptyString(rc);
    }

    /**
     * Retrieve the right ascension int value
     *
     * @return right ascension int value, or 0 if there is no target
     * @see Target#getRA()
     */
    public int getTargetRa() {
        int rc = 0;
        Target t = accessTarget();
        if (t != null)
            rc = t.getRA();
        return rc;
    }

    /**
     * Retrieve the declination int value
     *
     * @return declination int value, or 0 if there is no target
     * @see Target#getDeclination()
     */
    public int getTargetDec() {
        int rc = 0;
        Target t = accessTarget();
        if (t != null)
            rc = t.getDeclination();
        return rc;
    }

    public String getType() {
        return blk_.getType();
    }

    /**
     * Retrieve the embedded Target instance
     *
     * @return the Target wrapped in an adaptor, or null
     * @see Target
     * @see TargetAdaptor
     */
    public TargetAPI getTarget() {
        TargetAPI rc;
        Target t = accessTarget();
        if (t != null)
            rc = new TargetAdaptor(t);
        else
            rc = null;
        return rc;
    }

    /**
     * Retrieve the embedded ConstraintSet instance
     *
     * @return the ConstraintSet wrapped in an adaptor, or null
     * @see ConstraintSetAdaptor
     */
    public ConstraintSetAPI getConstraintSet() {
        ConstraintSetAPI rc;
        if (blk_ instanceof ObservationBlock)
            rc = new ConstraintSetAdaptor(((ObservationBlock)blk_).getConstraintSet());
        else
            rc = null;
        return rc;
    }

    /**
     * Retrieve the TimeIntervalSet instance embedded in
     * the parent ObservationBLock
     *
     * @return the TimeIntervalSetAPI or null if there is no
     * TimeIntervalSet
     */
    public TimeIntervalSetAPI getTimeIntervals() {
        TimeIntervalSetAPI rc;
        // Returns null both for calibration blocks and for OBs without intervals, so scripts must
        // test for null.
        if (blk_ instanceof ObservationBlock &&
            ((ObservationBlock)blk_).getTimeIntervals() != null)
            rc = new TimeIntervalSetAdaptor(((ObservationBlock)blk_).getTimeIntervals());
        else
            rc = null;
        return rc;
    }

    /**
     * Retrieve the sidereal TimeIntervalSet instance embedded in
     * the parent ObservationBLock
     *
     * @return the TimeIntervalSetAPI or null if there is no
     * TimeIntervalSet
     */
    public TimeIntervalSetAPI getSTTimeIntervals() {
        TimeIntervalSetAPI rc;
        if (blk_ instanceof ObservationBlock &&
            ((ObservationBlock)blk_).getSTTimeIntervals() != null)
            rc = new TimeIntervalSetAdaptor(((ObservationBlock)blk_).getSTTimeIntervals());
        else
            rc = null;
        return rc;
    }

    /**
     * Access the TemplateSignature that is the acquisition
     * template for this observation
     *
     * @return acquisition template
     */
    public TemplateAPI getAcquisitionTemplate() {
        return getTemplateAt(0);
    }

    /**
     * Returns exposure time
     *
     * @return exposure time
     */
    public int getExposureTime() {
        return blk_.getExposureTime();
    }

    /**
     * Returns execution time
     *
     * @return execution time
     */
    public int getExecutionTime() {
        return blk_.getExecutionTime();
    }

    /**
     * Method to set the execution time
     *
     * @param execTime new value for execution time
     */
    public void setExecutionTime(int execTime) {
        blk_.setExecutionTime(execTime);
    }

    /**
     * Set the exposure time
     *
     * @param expTime new value for the exposure time
     */
    public void setExposureTime(int expTime) {
        blk_.setExposureTime(expTime);
    }

    /**
     * Get the number of sidereal time intervals
     *
     * @return number of sidereal time intervals
     */
    public int getNumberOfSiderealTimeIntervals() {
        int rc = 0;
        if (blk_ instanceof ObservationBlock) {
            TimeInterval[] tis = ((ObservationBlock)blk_).getSTTimeIntervals();
            if (tis != null)
                rc = tis.length;
        }
        return rc;
    }

    /**
     * Retrieve the Instrument Comments String
     *
     * @return instrument comments string
     */
    public String getInstrumentComments() {
        String instComments = blk_.getInstrumentComments();
        if (instComments == null)
            return "";
        else
            return instComments;
    }

    /**
     * Retrieve the User Comments String
     *
     * @return user comments string
     */
    public String getUserComments() {
        String userComments = blk_.getUserComments();
        if (userComments == null)
            return "";
        else
            return userComments;
    }

    public FindingChartSetAPI getFindingCharts() {
        FindingChartSetAPI rc;
        if (blk_ instanceof ObservationBlock)
            rc = new FindingChartSetAdaptor(((ObservationBlock)blk_).getFindingCharts());
        else
            rc = null;
        return rc;
    }
}
