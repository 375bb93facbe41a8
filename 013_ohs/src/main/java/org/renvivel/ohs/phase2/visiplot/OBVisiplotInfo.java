package org.renvivel.ohs.phase2.visiplot;

import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.visibility.PCF;
import org.renvivel.ohs.phase2.visibility.PCFInterval;
import org.renvivel.ohs.phase2.visibility.VisibilityCalcUtils;

/**
 *  A class which contains information for each obs about its execution
 */
public class OBVisiplotInfo {

    /**
     *  Standard output log
     */
    private static Logger stdlog_ = Logger.getLogger(OBVisiplotInfo.class);

    /**
     *  airmass
     */
    private double airConstraint_;

    /**
     *  FLI
     */
    private double fliConstraint_;

    /**
     *  MOON
     */
    private double moonConstraint_;

    /**
     *  SUN
     */
    private double sunConstraint_;
    private Date startTime_;

    /**
     *  end time of the plot
     */
    private Date endTime_;

    /**
     *  execution time of the OB
     */
    private double execTime_;

    /**
     *  interval in minutes
     */
    private int interval_;

    /**
     *  flag to denote whether AIR mass is enabled as filter
     */
    private boolean airEnabled_;

    /**
     *  flag to denote whether FLI is enabled as filter
     */
    private boolean fliEnabled_;

    /**
     *  flag to denote whether MOON is enabled as filter
     */
    private boolean moonEnabled_;

    /**
     *  flag to denote whether SUN is enabled as filter
     */
    private boolean sunEnabled_;

    /**
     *  flag to denote whether EXEC_TIME is enabled as filter
     */
    private boolean execTimeEnabled_;

    /**
     *  flag to denote whether OBTimeInterval is enabled as filter
     */
    private boolean timeIntervalEnabled_;

    /**
     *  flag to denote whether OBSiderealTimeInterval is enabled as filter
     */
    private boolean siderealTimeIntervalEnabled_;

    /**
     *  flag to denote whether OB moon visibility is enabled as filter
     */
    private boolean moonVisibilityEnabled_ = true;

    /**
     *  FLI PCF - filtered
     */
    private PCF fliPCF_;

    /**
     *  MOON PCF - filtered
     */
    private PCF moonDistPCF_;

    /**
     *  AirMass PCF - filtered
     */
    private PCF airMassPCF_;

    /**
     *  SUN PCF - filtered
     */
    private PCF sunDownPCF_;

    /**
     *  MoonUp PCF - filtered
     */
    private PCF moonUpPCF_;

    /**
     *  result PCF - filtered
     */
    private PCF resultPCF_;

    /**
     *  time interval PCF - filtered
     */
    private PCF timeIntervalPCF_;

    /**
     *  sidereal time interval PCF - filtered
     */
    private PCF siderealTimeIntervalPCF_;

    /**
     *  execution time PCF
     */
    private PCF execTimePCF_;

    /**
     *  constructor - reads the options and sets the PCFs
     *
     * @param  ob   OB to set options for
     * @param  vpo options for this ob
     */
    public OBVisiplotInfo(OBScheduleInfo ob, VisiPlotOptions vpo) {
        // Options must be read first, because setPCFs decides which PCFs to build from the enabled
        // flags set there.
        readVisiPlotOptions(ob, vpo);
        setPCFs(ob);
    }

    /**
     *  constructor - sets the PCFs without reading options
     * @param ob ObscheduleInfo
     */
    public OBVisiplotInfo(OBScheduleInfo ob) {
        // Without options every enabled flag is false except moonVisibilityEnabled_. So only the
        // airmass, moon-up, execution-time and result PCFs are set, and the other PCF getters
        // return null.
        setPCFs(ob);
    }

    /**
     *  Sets each PCF for this ob
     *
     * @param  ob OB to use
     */
    private void setPCFs(OBScheduleInfo ob) {
        // Each PCF is copied into a fresh instance, so the trailing interval added after the copy
        // leaves the PCF held by ob untouched. Airmass and execution time are built whatever their
        // enabled flags say.
        airMassPCF_ = new PCF();
        addPCFToPCF(ob.getAirmassPCF(), airMassPCF_);
        // This is appended after the copied intervals. If ob.getAirmassPCF() is null, it is the
        // only interval.
        airMassPCF_.addInterval(PCF.PositiveInfinity, 0.0);
        if (fliEnabled_) {
            fliPCF_ = new PCF();
            addPCFToPCF(ob.getFliPCF(), fliPCF_);
            fliPCF_.addInterval(PCF.PositiveInfinity, 0.0);
        }
        if (moonVisibilityEnabled_) {
            moonUpPCF_ = new PCF();
            addPCFToPCF(ob.getMoonUpPCF(), moonUpPCF_);
            moonUpPCF_.addInterval(PCF.PositiveInfinity, 0.0);
        }
        if (moonEnabled_) {
            moonDistPCF_ = new PCF();
            addPCFToPCF(ob.getMoonAnglePCF(), moonDistPCF_);
            moonDistPCF_.addInterval(PCF.PositiveInfinity, 0.0);
        }
        if (sunEnabled_) {
            sunDownPCF_ = new PCF();
            addPCFToPCF(ob.getSunDownPCF(), sunDownPCF_);
            sunDownPCF_.addInterval(PCF.PositiveInfinity, 0.0);
        }

        if (siderealTimeIntervalEnabled_) {
            siderealTimeIntervalPCF_ = new PCF();
            addPCFToPCF(ob.getSiderealTimeIntervalPCF(), siderealTimeIntervalPCF_);
            siderealTimeIntervalPCF_.addInterval(PCF.PositiveInfinity, 0.0);
        }
        if (timeIntervalEnabled_) {
            timeIntervalPCF_ = new PCF();
            addPCFToPCF(ob.getTimeIntervalPCF(), timeIntervalPCF_);
            timeIntervalPCF_.addInterval(PCF.PositiveInfinity, 0.0);
        }

        // This is not copied: it is the same PCF object ob holds, so whatever is done through
        // getResultPCF acts on ob's PCF.
        resultPCF_ = ob.getResultPCF();
        execTimePCF_ = new PCF();
        addPCFToPCF(ob.getExecTimePCF(), execTimePCF_);
        execTimePCF_.addInterval(PCF.PositiveInfinity, 0.0);
    }

    /**
     *  copies the intervals of one pcf into another
     *
     * @param  pcf PCF to add to second one
     * @param  second pcf we are adding to
     */
    private void addPCFToPCF(PCF pcf, PCF second) {
        // A null source leaves second unchanged.
        if (pcf != null) {
            for (int i = 0; i < pcf.getIntervalCount(); i++) {
                PCFInterval interval = pcf.getIntervalAt(i);
                // Only the first interval's start is used; later intervals pass just their end.
                // The copy therefore assumes each interval begins where the previous one ended.
                if (i == 0) {
                    second.addInterval(interval.getStart(), interval.getEnd(), interval.getValue());
                } else {
                    second.appendInterval(interval.getEnd(), interval.getValue());
                }
            }
        }
    }

    /**
     *  Gets the timeIntervalPCF attribute of the OBVisiplotInfo object
     *
     * @return    The timeIntervalPCF value
     */
    public PCF getTimeIntervalPCF() {
        return timeIntervalPCF_;
    }

    /**
     *  Gets the siderealTimeIntervalPCF attribute of the OBVisiplotInfo object
     *
     * @return    The siderealTimeIntervalPCF value
     */
    public PCF getSiderealTimeIntervalPCF() {
        return siderealTimeIntervalPCF_;
    }

    /**
     *  Gets the execTimePCF attribute of the OBVisiplotInfo object
     *
     * @return    The execTimePCF value
     */
    public PCF getExecTimePCF() {
        return execTimePCF_;
    }

    /**
     *  Gets the fLIPCF for this object (for fli constraint)
     *
     * @return    The fLIPCF value
     */
    public PCF getFLIPCF() {
        return fliPCF_;
    }

    /**
     *  Gets the moon distance PCF for this object (for moon constraint)
     *
     * @return    The moon distance PCF value
     */
    public PCF getMoonDistPCF() {
        return moonDistPCF_;
    }

    /**
     *  Gets the moonUpPCF attribute of the OBVisiplotInfo object
     *
     * @return    The moonUpPCF value
     */
    public PCF getMoonUpPCF() {
        return moonUpPCF_;
    }

    /**
     *  Gets the start time
     *
     * @return    The startTime value
     */
    public Date getStartTime() {
        return startTime_;
    }

    /**
     *  Gets the end time
     *
     * @return    The endTime value
     */
    public Date getEndTime() {
        return endTime_;
    }

    /**
     *  Gets the precision in minutes
     *
     * @return    The precision value
     */
    public int getPrecision() {
        return interval_;
    }

    /**
     *  indicates whether airmass is set
     *
     * @return    true if airmass set, false otherwise
     */
    public boolean isAirMassEnabled() {
        return airEnabled_;
    }

    /**
     *  gets air mass PCF for this OB
     *
     * @return    PCF with values for this OB
     */
    public PCF getAirMassPCF() {
        return airMassPCF_;
    }

    /**
     *  gets sun PCF for this OB
     *
     * @return    PCF with values for this OB
     */
    public PCF getSunPCF() {
        return sunDownPCF_;
    }

    /**
     *  returns result PCF
     *
     * @return    PCF
     */
    public PCF getResultPCF() {
        return resultPCF_;
    }

    /**
     *  Gets the time intervalValue attribute of the OBVisiplotInfo object
     *
     * @param  ob   ob
     * @param  date date
     * @return       The timeIntervalValue value
     */
    public double getTimeInterval(ObservationBlock ob, Date date) {
        // This uses the time intervals of the OB passed in, not anything stored in this object.
        return VisibilityCalcUtils.getTimeIntervalValue(ob.getTimeIntervals(), date);
    }

    /**
     *  Reads the visiPlotOptions into this OBVisiplotInfo object
     *
     * @param  ob   OB used for this action
     * @param  vpo used for this action
     */
    private void readVisiPlotOptions(OBScheduleInfo ob, VisiPlotOptions vpo) {
        String val = null;

        interval_ = vpo.getIntValue(VisiPlotOptions.dataQueryIntKey);

        // The enabled flags must be set before the constraint getters below run, because
        // getAirMassConstraint reads airEnabled_.
        airEnabled_ = vpo.isEnabled(VisiPlotOptions.airMassConEnabledKey);
        endTime_ = vpo.getISODate(VisiPlotOptions.endTimeKey);
        execTimeEnabled_ = vpo.isEnabled(VisiPlotOptions.obexecConKey);
        fliEnabled_ = vpo.isEnabled(VisiPlotOptions.fliConEnabledKey);
        moonEnabled_ = vpo.isEnabled(VisiPlotOptions.moonDistConEnabledKey);
        startTime_ = vpo.getISODate(VisiPlotOptions.startTimeKey);
        sunEnabled_ = vpo.isEnabled(VisiPlotOptions.sunConEnabledKey);
        timeIntervalEnabled_ = vpo.isEnabled(VisiPlotOptions.obtimeIntervalConKey);
        siderealTimeIntervalEnabled_ = vpo.isEnabled(VisiPlotOptions.obSiderealTimeIntervalConKey);

        val = vpo.getValue(VisiPlotOptions.airMassConKey);
        // Each getter also assigns its own field, so this assignment stores the same value again.
        airConstraint_ = getAirMassConstraint(ob, vpo, val);
        val = vpo.getValue(VisiPlotOptions.moonDistConKey);
        moonConstraint_ = getMoonConstraint(ob, vpo, val);
        val = vpo.getValue(VisiPlotOptions.fliConKey);
        fliConstraint_ = getFLIConstraint(ob, vpo, val);
        val = vpo.getValue(VisiPlotOptions.sunConKey);
        sunConstraint_ = getSunConstraint(vpo, val);

        // Requires ob.getOb() and its info to be non-null, even when no constraint is read from
        // the OB.
        execTime_ = ob.getOb().getObInfo().getExecutionTime();

    }

    /**
     *  set airmass constraint - either from OB itself or from visiplot options
     *
     * @param  ob OB which containes constraint
     * @param  vpo options for this execution
     * @param  value actual value to be used for this OB
     * @return      value of the constraint
     */
    private double getAirMassConstraint(OBScheduleInfo ob, VisiPlotOptions vpo, String value) {
        boolean readFromOB;

        // Airmass is the only constraint gated by its enabled flag: when disabled it is 0.0 and
        // value is not parsed.
        airConstraint_ = 0.0;
        if (airEnabled_) {
            readFromOB = VisiPlotOptions.isReadFromOB(value);
            if (readFromOB == false) {
                // Unparsable text falls back to 0.0 rather than failing.
                try {
                    airConstraint_ = Double.valueOf(value).doubleValue();
                } catch (NumberFormatException e) {
                    airConstraint_ = 0.0;
                }
            } else {
                airConstraint_ = ob.getOb().getObInfo().getAirmass();
            }
        }

        return airConstraint_;
    }

    /**
     *  get value of FLI constraint for this OB
     *
     * @param  ob OB which containes constraint
     * @param  vpo options for this execution
     * @param  value actual value to be used for this OB
     * @return      value of the constraint which the OB holds
     */
    private double getFLIConstraint(OBScheduleInfo ob, VisiPlotOptions vpo, String value) {
        boolean readFromOB;

        // Not gated by fliEnabled_. The value is parsed or read from the OB whether or not the FLI
        // filter is on, and unparsable text gives 0.0.
        readFromOB = VisiPlotOptions.isReadFromOB(value);
        if (readFromOB == false) {
            try {
                fliConstraint_ = Double.valueOf(value).doubleValue();
            } catch (NumberFormatException e) {
                fliConstraint_ = 0.0;
            }
        } else {
            fliConstraint_ = ob.getOb().getObInfo().getFractionalLunarIllumination();
        }

        return fliConstraint_;
    }

    /**
     *  get value of SUN constraint for this OB
     *
     * @param  vpo options for this execution
     * @param  value value of the constraint
     * @return      value of the constraint which the OB holds
     */
    private double getSunConstraint(VisiPlotOptions vpo, String value) {
        boolean readFromOB;

        readFromOB = VisiPlotOptions.isReadFromOB(value);
        // Unparsable text falls back to the same -18.0 used for the read-from-OB case.
        if (readFromOB == false) {
            try {
                sunConstraint_ = Double.valueOf(value).doubleValue();
            } catch (NumberFormatException e) {
                sunConstraint_ = -18.0;
            }
        } else {
            // default sun constraint, not taken from the OB
            sunConstraint_ = -18.0;
        }

        return sunConstraint_;
    }

    /**
     *  get value of MOON constraint for this OB
     *
     * @param  vpo options for this execution
     * @param  ob OB which containes constraint
     * @param  value actual value to be used for this OB
     * @return      value of the constraint which the OB holds
     */
    private double getMoonConstraint(OBScheduleInfo ob, VisiPlotOptions vpo, String value) {
        boolean readFromOB;

        // Like FLI, this is evaluated regardless of moonEnabled_, and unparsable text gives 0.0.
        readFromOB = VisiPlotOptions.isReadFromOB(value);
        if (readFromOB == false) {
            try {
                moonConstraint_ = Double.valueOf(value).doubleValue();
            } catch (NumberFormatException e) {
                moonConstraint_ = 0.0;
            }
        } else {
            // take moon distance constraint from the OB
            moonConstraint_ = ob.getOb().getObInfo().getMoonAngularDistance();
        }

        return moonConstraint_;
    }

}
