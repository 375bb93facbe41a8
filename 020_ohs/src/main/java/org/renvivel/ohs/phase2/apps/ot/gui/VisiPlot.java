/*
 * Combines per-constraint piecewise functions (PCFs) into one visibility function. The airmass
 * function is cloned and then confined, at level 2.5, by each enabled constraint function in turn.
 * When exec time is enabled, a further function is derived from that result. Getters expose the
 * individual functions and the stored time window and precision.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.Date;

import org.renvivel.ohs.dfs.phase2.ObservationBlock;
import org.renvivel.ohs.dfs.phase2.TimeInterval;
import org.renvivel.ohs.visibility.JulianDate;
import org.renvivel.ohs.visibility.PCF;
import org.renvivel.ohs.visibility.PCFInterval;
import org.renvivel.ohs.visibility.PCFPlotter;
import org.renvivel.ohs.visibility.PCFPoint;

public class VisiPlot {

    private Date startTime_;
    private Date endTime_;
    private double execTime_;
    private int interval_;

    private boolean airEnabled_;
    private boolean fliEnabled_;
    private boolean moonEnabled_;
    private boolean sunEnabled_;
    private boolean execTimeEnabled_;
    private boolean timeIntervalEnabled_;
    private boolean siderealTimeIntervalEnabled_;

    private PCFPlotter fliPlotter_;
    private PCFPlotter moonDistPlotter_;
    private PCFPlotter airMassPlotter_;
    private PCFPlotter sunPlotter_;
    private PCFPlotter moonDownPlotter_;
    private PCF resultPCF_;
    private PCF timeIntervalPCF_;
    private PCF siderealTimeIntervalPCF_;
    private PCF execTimePCF_;

    public PCF getTimeIntervalPCF() {
        return timeIntervalPCF_;
    }
    
    public PCF getSiderealTimeIntervalPCF() {
        return siderealTimeIntervalPCF_;
    }

    public PCF getExecTimePCF() {
        return execTimePCF_;
    }

    public PCF getFLIPCF() {
        return fliPlotter_;
    }

    public PCF getMoonDistPCF() {
        return moonDistPlotter_;
    }

    public PCF getMoonDownPCF() {
        return moonDownPlotter_;
    }

    public Date getStartTime() {
        return startTime_;
    }

    public Date getEndTime() {
        return endTime_;
    }

    public int getPrecision() {
        return interval_;
    }

    public boolean isAirMassEnabled() {
        return airEnabled_;
    }

    public PCF getAirMassPCF() {
        return airMassPlotter_;
    }

    public PCF getSunPCF() {
        return sunPlotter_;
    }

    /**
     * Public entry point to the private lookup, which returns 1.0 or 0.0 for the observation block
     * at the given Julian date.
     */
    public double getTimeInterval(ObservationBlock ob, double jdate) {
        return getTimeIntervalValue(ob, jdate);
    }

    public PCF getVisibilityPCF() {
        /*
         * Now to the work. resultPCF_ starts as a copy of the AirMassPCF. Now
         * keep removing intervals from it. That is, calculate (airmass and FLI)
         * and (airmass and FLI and MOON) and...
         */
        resultPCF_ = (PCF) airMassPlotter_.clone();

        if (fliEnabled_) {
            resultPCF_.confine(fliPlotter_, 2.5);
        }

        if (moonEnabled_) {
            resultPCF_.confine(moonDistPlotter_, 2.5);
        }

        if (sunEnabled_) {
            resultPCF_.confine(sunPlotter_, 2.5);
        }

        if (timeIntervalEnabled_) {
            resultPCF_.confine(timeIntervalPCF_, 2.5);
        }
        
        if (siderealTimeIntervalEnabled_) {
            resultPCF_.confine(siderealTimeIntervalPCF_, 2.5);
        }

        // Must follow the confine steps because createExecTimePCF works from the finished
        // resultPCF_.
        if (execTimeEnabled_) {
            createExecTimePCF();
        }

        return resultPCF_;
    }

    private void createExecTimePCF() {
        int ctr = -1;

        // Works on a copy so that zeroing the points below leaves resultPCF_ untouched.
        execTimePCF_ = (PCF) resultPCF_.clone();
        int pcfLength = execTimePCF_.getIntervalCount();

        // ctr ends up as the last index whose value lies strictly between 0 and 2.5. It stays -1
        // when no point qualifies. Every point is reset to 0.0 along the way.
        for (int i = 0; i < pcfLength; i++) {
            PCFPoint p = execTimePCF_.getPointAt(i);
            if (p.getValue() < 2.5 && p.getValue() > 0.0) {
                ctr = i;
            }
            p.setValue(0.0);
        }

        // only when the PCF has an interval at ctr
        if (ctr >= 0 && ctr < pcfLength) {
            PCFInterval rp = execTimePCF_.getIntervalAt(ctr);

            if (execTime_ > 0.0) {
                // The exec time is divided by 60 and floored, so 150 gives 2 and anything under 60
                // gives 0, which sets no interval. Otherwise the span ending at that interval's
                // end is set to 1.0.
                int xTime = (int) Math.floor(execTime_ / 60.0);
                if (xTime > 0) {
                    Date jDate = JulianDate.getJDC(rp.getEnd(), -xTime);
                    execTimePCF_.setInterval(jDate, rp.getEnd(), 1.0);
                }
            }
        }
    }

    /**
     * Returns 1.0 when the block has no intervals (null or empty), or when jdate lies inside any
     * interval with both ends included; otherwise it returns 0.0.
     */
    private double getTimeIntervalValue(ObservationBlock ob, double jdate) {

        TimeInterval[] timeInts = ob.getTimeIntervals();

        double timeValue = 1.0; // default

        if (timeInts != null) {

            if (timeInts.length != 0) {

                for (int i = 0; i < timeInts.length; i++) {
                    // Interval bounds are multiplied by 1000 because Date takes milliseconds.
                    Date startTime = new Date(timeInts[i].getStartTime() * 1000L);
                    Date endTime = new Date(timeInts[i].getEndTime() * 1000L);

                    double jstart = JulianDate.getJDC(startTime, 0, 0);
                    double jend = JulianDate.getJDC(endTime, 0, 0);

                    // The match breaks out of the loop, so a 0.0 set by an earlier non-matching
                    // interval is overwritten, and only a complete miss leaves 0.0.
                    if (jdate >= jstart && jdate <= jend) {
                        timeValue = 1.0;
                        break;
                    } else {
                        timeValue = 0.0;
                    }
                }

            }
        }
        
        return timeValue;
    }
}
