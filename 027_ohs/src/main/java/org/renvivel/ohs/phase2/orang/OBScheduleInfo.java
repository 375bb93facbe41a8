package org.renvivel.ohs.phase2.orang;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.phase2.timeline.TimelineTask;
import org.renvivel.ohs.phase2.visibility.PCF;
import org.renvivel.ohs.phase2.visibility.PCFInterval;

/**
 * Class that contains a observation block used during scheduling within the 
 * OB Ranking engine. This contains the PCF information, ranking information, etc. 
 */
public class OBScheduleInfo implements TimelineTask {
    /**
     * This is the ratio bound used by isSecondHalfTimeInterval. With a standard interval from 1000
     * s to 2000 s and a period start at 1600 s, the ratio is 0.6, which is above the bound. A
     * ratio of exactly 0.5 is not.
     */
    private static final double TIME_INTERVAL_THRESOLD = 0.5;

    /**
     * The observation block container.
     */
    private ObDataContainer ob_;

    /**
     * Result PCF.
     */
    private PCF resultPCF_;

    /**
     * Airmass PCF.
     */
    private PCF airmassPCF_;

    /**
     * MeetsAirmassConstraint PCF.
     */
    private PCF meetsAirmassConstraintPCF_;

    /**
     * Sun Down PCF.
     */
    private PCF sunDownPCF_;
    /**
     * Moon Up PCF.
     */
    private PCF moonUpPCF_;
    /**
     * Moon angle PCF.
     */
    private PCF moonAnglePCF_;

    /**
     * FLI PCF.
     */
    private PCF fliPCF_;
    /**
     * Exec Time PCF.
     */
    private PCF execTimePCF_;
    /**
     * Normal time intervals PCF.
     */
    private PCF timeIntervalPCF_;
    /**
     * Sideral time intervals PCF.
     */
    private PCF siderealTimeIntervalPCF_;

    /**
     * MeetsZenithConstraint PCF.
     */
    private PCF meetsZenithConstraintPCF_;

    /**
     * Result values.
     */
    private double[] result_;

    /**
     * Airmass.
     */
    private double[] airmass_;
    /**
     * MeetsAirmassConstraint.
     */
    private double[] meetsAirmassConstraint_;

    /**
     * Sun down values.
     */
    private double[] sunDown_;
    /**
     * Moon up values.
     */
    private double[] moonUp_;
    /**
     * Moon angle values.
     */
    private double[] moonAngle_;

    /**
     * FLI values.
     */
    private double[] fli_;
    /**
     * ExecTime.
     */
    private double[] execTime_;
    /**
     * Time intervals.
     */
    private double[] timeInterval_;
    /**
     * Sideral Time intervals.
     */
    private double[] siderealTimeInterval_;
    /**
     * MeetsZenithConstraint.
     */
    private double[] meetsZenithConstraint_;

    /**
     * Start date of the computed period.
     */
    private Date periodStart_;

    /**
     * End date of the computed period.
     */
    private Date periodEnd_;

    /**
     * Compute interval of the array's elements.
     */
    private int computeInterval_;

    /**
     * These are the scheduled start and end of the task, set through setStartTime. schedEnd is
     * derived from the start and is never set on its own.
     */
    protected Date schedStart;

    protected Date schedEnd;

    // OB observable intervals computed by ORANG.
    private LinkedList<PCFInterval> observIntervals_ = new LinkedList<PCFInterval>();

    /**
     * The value of ranking score.
     */
    private String rankingScore_;

    private String rankingDesc_;

    /**
     * This constructor leaves the container null, so setOb must be called before getID, getName,
     * getDuration or whereInInterval.
     */
    public OBScheduleInfo() {
    }

    public OBScheduleInfo(ObservationBlock ob) {
        this();
        ob_ = new ObDataContainer(ob);
    }

    /**
     * Adds an observable interval.
     * 
     * @param start
     *            the interval start.
     * @param end
     *            the interval end.
     */
    public void addObservableInterval(Date start, Date end) {
        // Observable intervals carry a value of 0.0; only their bounds are used in this class.
        PCFInterval interval = new PCFInterval(start, end, 0.0);
        observIntervals_.add(interval);
    }

    public PCFInterval[] getObservableIntervals() {
        // Returns a new array in insertion order. Changing the array does not change the list, but
        // the interval objects are shared.
        PCFInterval[] intervals = new PCFInterval[observIntervals_.size()];
        int i = 0;

        Iterator<PCFInterval> iter = observIntervals_.iterator();

        while (iter.hasNext()) {
            PCFInterval interval = iter.next();
            intervals[i] = interval;
            i++;
        }

        return intervals;

    }

    /**
     * @return Returns the airmassPCF.
     */
    public PCF getAirmassPCF() {
        // Every PCF getter builds its curve on the first call from periodStart_, computeInterval_
        // and the matching array, then caches it. Calling a setter, setStart or setInterval
        // afterwards does not rebuild a curve that already exists.
        if (airmassPCF_ == null) {
            airmassPCF_ = new PCF();
            airmassPCF_.buildFromArray(periodStart_, computeInterval_, airmass_);
        }

        return airmassPCF_;
    }

    /**
     * @return Returns the end.
     */
    public Date getEnd() {
        return periodEnd_;
    }

    /**
     * @param end
     *            The end to set.
     */
    public void setEnd(Date end) {
        periodEnd_ = end;
    }

    /**
     * @return Returns the interval.
     */
    public int getInterval() {
        return computeInterval_;
    }

    /**
     * @param interval
     *            The interval to set.
     */
    public void setInterval(int interval) {
        computeInterval_ = interval;
    }

    /**
     * @return Returns the moonAnglePCF.
     */
    public PCF getMoonAnglePCF() {
        if (moonAnglePCF_ == null) {
            moonAnglePCF_ = new PCF();
            moonAnglePCF_.buildFromArray(periodStart_, computeInterval_,
                    moonAngle_);
        }
        return moonAnglePCF_;
    }

    /**
     * @return Returns the ob.
     */
    public ObDataContainer getOb() {
        return ob_;
    }

    /**
     * @param ob
     *            The ob to set.
     */
    public void setOb(ObDataContainer ob) {
        ob_ = ob;
    }

    /**
     * It identifies if the target of an OB is observable or not.
     * 
     * @return true if is observable, false if not.
     */
    public boolean isObservable() {
        boolean result = false;

        // This is true as soon as one interval has been added; nothing here ever removes intervals
        // from the list.
        if (observIntervals_.size() > 0) {
            result = true;

        } else {
            result = false;
        }

        return result;
    }

    /**
     * @return Returns the resultPCF.
     */
    public PCF getResultPCF() {
        if (resultPCF_ == null) {
            resultPCF_ = new PCF();
            resultPCF_.buildFromArray(periodStart_, computeInterval_, result_);
        }
        return resultPCF_;
    }

    /**
     * @return Returns the start.
     */
    public Date getStart() {
        return periodStart_;
    }

    /**
     * @param start
     *            The start to set.
     */
    public void setStart(Date start) {
        this.periodStart_ = start;
    }

    /**
     * @return Returns the fliPCF.
     */
    public PCF getFliPCF() {
        if (fliPCF_ == null) {
            fliPCF_ = new PCF();
            fliPCF_.buildFromArray(periodStart_, computeInterval_, fli_);
        }
        return fliPCF_;
    }

    /**
     * @return Returns the execTimePCF.
     */
    public PCF getExecTimePCF() {
        if (execTimePCF_ == null) {
            execTimePCF_ = new PCF();
            execTimePCF_.buildFromArray(periodStart_, computeInterval_,
                    execTime_);
        }
        return execTimePCF_;
    }

    /**
     * @return Returns the siderealTimeIntervalPCF.
     */
    public PCF getSiderealTimeIntervalPCF() {
        if (siderealTimeIntervalPCF_ == null) {
            siderealTimeIntervalPCF_ = new PCF();
            siderealTimeIntervalPCF_.buildFromArray(periodStart_,
                    computeInterval_, siderealTimeInterval_);
        }
        return siderealTimeIntervalPCF_;
    }

    /**
     * @return Returns the timeIntervalPCF.
     */
    public PCF getTimeIntervalPCF() {
        if (timeIntervalPCF_ == null) {
            timeIntervalPCF_ = new PCF();
            timeIntervalPCF_.buildFromArray(periodStart_, computeInterval_,
                    timeInterval_);
        }
        return timeIntervalPCF_;
    }

    /**
     * @return Returns the moonUpPCF.
     */
    public PCF getMoonUpPCF() {
        if (moonUpPCF_ == null) {
            moonUpPCF_ = new PCF();
            moonUpPCF_.buildFromArray(periodStart_, computeInterval_, moonUp_);
        }
        return moonUpPCF_;
    }

    /**
     * @return Returns the sunDownPCF.
     */
    public PCF getSunDownPCF() {
        if (sunDownPCF_ == null) {
            sunDownPCF_ = new PCF();
            sunDownPCF_.buildFromArray(periodStart_, computeInterval_, sunDown_);
        }
        return sunDownPCF_;
    }

    /**
     * @return Returns the rankingScore.
     */
    public String getRankingScore() {
        return rankingScore_;
    }

    /**
     * @param rankingScore
     *            The rankingScore to set.
     */
    public void setRankingScore(String rankingScore) {
        this.rankingScore_ = rankingScore;
    }

    /**
     * returns the ratio of the current time inside of the obs interval
     * 
     * @param now
     *            the time to locate.
     * @return the ratio, or -1 if the time is not inside any time interval.
     */
    public double whereInInterval(Date now) {
        double res = -1;
        TimeInterval ti;
        Date startTime;
        Date endTime;
        double a = 0;
        double b = 0;

        TimeInterval[] intervals = ob_.getTimeIntervals();

        for (int i = 0; i < intervals.length; i++) {
            ti = intervals[i];
            // Interval bounds are in seconds while Date uses milliseconds, hence the factor 1000L.
            startTime = new Date(ti.getStartTime() * 1000L);
            endTime = new Date(ti.getEndTime() * 1000L);

            // Both ends are inclusive. When several intervals contain now, the last one in the
            // array decides the result.
            if (startTime.getTime() <= now.getTime()
                    && now.getTime() <= endTime.getTime()) {
                // For example, an interval from 100 s to 200 s and now at 150 000 ms give 50 000 /
                // 100 000 = 0.5. A zero-length interval that contains now gives 0/0, which is NaN
                // for doubles.
                a = now.getTime() - startTime.getTime();
                b = endTime.getTime() - startTime.getTime();
                res = a / b;
            }

        }

        return res;
    }

    public boolean isSecondHalfTimeInterval() {
        // A start outside every interval gives -1, so the result is false. NaN also compares as
        // false.
        double critical = whereInInterval(periodStart_);

        if (critical > TIME_INTERVAL_THRESOLD) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public String toString() {
        // Building this text builds and caches every PCF it prints. Later changes to the arrays or
        // the period no longer reach those curves.
        StringBuffer buf = new StringBuffer();
        buf.append("OB #");
        buf.append(getOb().getObInfo().getId());
        buf.append("\n");

        buf.append("-- FLI: \n");
        buf.append(getFliPCF().toStringCommas());
        buf.append("-- FLI: \n");

        buf.append("-- Moon Angle: \n");
        buf.append(getMoonAnglePCF().toStringCommas());
        buf.append("-- Moon Angle: \n");

        buf.append("-- Moon Down: \n");
        buf.append(getMoonUpPCF().toStringCommas());
        buf.append("-- Moon Down: \n");

        buf.append("-- Sun down: \n");
        buf.append(getSunDownPCF().toStringCommas());
        buf.append("-- Sun down: \n");

        buf.append("-- TI: \n");
        buf.append(getTimeIntervalPCF().toStringCommas());
        buf.append("-- TI: \n");

        buf.append("-- STI: \n");
        buf.append(getSiderealTimeIntervalPCF().toStringCommas());
        buf.append("-- STI: \n");

        buf.append("-- Airmass: \n");
        buf.append(getSunDownPCF().toStringCommas());
        buf.append("-- Airmass: \n");

        
        buf.append("-- Result Observable intervals: ");
        buf.append(observIntervals_.size());
        buf.append("\n");

        buf.append(getResultPCF().toStringCommas());
        buf.append("-- Result: \n");

        return buf.toString();
    }

    public PCF getMeetsZenithConstraintPCF() {
        if (meetsZenithConstraintPCF_ == null) {
            meetsZenithConstraintPCF_ = new PCF();
            meetsZenithConstraintPCF_.buildFromArray(periodStart_,
                    computeInterval_, meetsZenithConstraint_);
        }
        return meetsZenithConstraintPCF_;
    }

    /**
     * @param airmass
     *            The airmass to set.
     */
    public void setAirmass(double[] airmass) {
        airmass_ = airmass;
    }

    /**
     * @param execTime
     *            The execTime to set.
     */
    public void setExecTime(double[] execTime) {
        execTime_ = execTime;
    }

    /**
     * @param fli
     *            The fli to set.
     */
    public void setFli(double[] fli) {
        fli_ = fli;
    }

    /**
     * @param meetsAirmassConstraint
     *            The meetsAirmassConstraint to set.
     */
    public void setMeetsAirmassConstraint(double[] meetsAirmassConstraint) {
        meetsAirmassConstraint_ = meetsAirmassConstraint;
    }

    /**
     * @param meetsZenithConstraint
     *            The meetsZenithConstraint to set.
     */
    public void setMeetsZenithConstraint(double[] meetsZenithConstraint) {
        meetsZenithConstraint_ = meetsZenithConstraint;
    }

    /**
     * @param moonAngle
     *            The moonAngle to set.
     */
    public void setMoonAngle(double[] moonAngle) {
        moonAngle_ = moonAngle;
    }

    /**
     * @param moonUp
     *            The moonUp to set.
     */
    public void setMoonUp(double[] moonUp) {
        moonUp_ = moonUp;
    }

    /**
     * @param result
     *            The result to set.
     */
    public void setResult(double[] result) {
        result_ = result;
    }

    /**
     * @param siderealTimeInterval
     *            The siderealTimeInterval to set.
     */
    public void setSiderealTimeInterval(double[] siderealTimeInterval) {
        this.siderealTimeInterval_ = siderealTimeInterval;
    }

    /**
     * @param sunDown
     *            The sunDown to set.
     */
    public void setSunDown(double[] sunDown) {
        sunDown_ = sunDown;
    }

    /**
     * @param timeInterval
     *            The timeInterval to set.
     */
    public void setTimeInterval(double[] timeInterval) {
        this.timeInterval_ = timeInterval;
    }

    @Override
    public long getDuration() {
        // The execution time is treated as seconds, since setStartTime multiplies it by 1000L.
        long t = getOb().getObInfo().getExecutionTime();

        return t;
    }

    @Override
    public long getID() {
        return getOb().getObInfo().getDbaseId();
    }

    @Override
    public PCF getPreference() {
        return getResultPCF();
    }

    @Override
    public Date getStartTime() {
        return schedStart;
    }

    @Override
    public void setStartTime(Date start) {
        // With null the start is cleared, but schedEnd keeps its previous value. For example, a
        // start at 0 ms and an execution time of 3600 give an end at 3 600 000 ms.
        schedStart = start;

        if (start != null) {
            schedEnd = new Date(start.getTime() + getDuration() * 1000L);
        }
    }

    @Override
    public String getName() {
        return this.ob_.getObInfo().getName();
    }

    @Override
    public int compareTo(TimelineTask anotherTask) {
        OBScheduleInfo other = (OBScheduleInfo) anotherTask;
      
        // Scores are compared as strings, character by character, so "10" sorts before "9". Both
        // scores must be set before comparing.
        return getRankingScore().compareTo(other.getRankingScore());
    }

    @Override
    public boolean isDoable() {
        return isObservable();
    }

    /**
     * Checks whether the period start lies inside one of the observable
     * intervals.
     * 
     * @return true if the start date is inside an observable interval.
     */
    public boolean isExecutable() {
        // With no observable intervals the result is false. Bounds are inclusive, so a start equal
        // to an interval's start or end counts as inside. getStart must be set when intervals
        // exist.
        boolean result = false;
        PCFInterval interval;
        Date startDate = getStart();

        for (int i = 0; i < observIntervals_.size(); i++) {
            result = false;
            interval = observIntervals_.get(i);

            if (!startDate.before(interval.getStart())
                    && !startDate.after(interval.getEnd())) {
                result = true;
                break;
            }

        }

        return result;

    }

    @Override
    public Date getEndTime() {
        return schedEnd;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null && obj instanceof OBScheduleInfo) {
            OBScheduleInfo currentOb = (OBScheduleInfo) obj;

            // Equality rests only on the database id of the OB, not on scores, curves or schedule
            // times.
            result = (getID() == currentOb.getID());
        }

        return result;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(getID()).hashCode();
    }

    /**
     * @return Returns the meetsAirmassConstraintPCF.
     */
    public PCF getMeetsAirmassConstraintPCF() {

        if (meetsAirmassConstraintPCF_ == null) {
            meetsAirmassConstraintPCF_ = new PCF();
            meetsAirmassConstraintPCF_.buildFromArray(periodStart_,
                    computeInterval_, meetsAirmassConstraint_);
        }

        return meetsAirmassConstraintPCF_;
    }

    /**
     * @return Returns the rankingDesc.
     */
    public String getRankingDesc() {
        return rankingDesc_;
    }

    /**
     * @param rankingDesc The rankingDesc to set.
     */
    public void setRankingDesc(String rankingDesc) {
        this.rankingDesc_ = rankingDesc;
    }
}
