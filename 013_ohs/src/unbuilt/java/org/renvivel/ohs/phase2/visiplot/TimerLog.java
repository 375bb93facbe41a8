package org.renvivel.ohs.phase2.visiplot;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * TimerLog is a utility class which calculates the percentage of the total time
 * an activity is responsible for. The ends of timing are determined by calling
 * a start and end method. The times being calculated need not be continuous,
 * or all be calculated simultaneously.
 *
 * Usage: Measurement is auto started on constructor. Time each interval with
 * startCalcTimer and endCalcTimer, or by calling calcTimer alternately. At
 * the end of calculations reportResult reports the proportion of the total
 * time taken up by each of the identified processes.
 *
 */
public class TimerLog {

    /**
     * Every array is indexed by the key passed to the timer methods, which is the position of that
     * name in the array given to the constructor. A key outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    long[] startList_; //Units calculated in ms
    long[] endList_; //Units calculated in ms
    int[] callingIterations_; // number of timer calls per interval

    /**
     * Milliseconds summed over all completed intervals for each key.
     */
    long[] partialSum_;
    boolean[] timingList_; // whether each interval is currently being timed

    private String[] intervalTitles_; // the names of the timed intervals

    private long starting_; //Units of ms
    private boolean calculate_ = false;


    /**
     * Constructs a TimerLog utility calculator which has as many elements as specified
     * in splitIntervals.length The input is an list of names of the measurement
     * intervals used to identify the timers.
     */
    public TimerLog(String[] splitIntervals) {
        intervalTitles_ = splitIntervals;
        int numIntervals = splitIntervals.length;
        startList_ = new long[numIntervals];
        endList_ = new long[numIntervals];
        partialSum_ = new long[numIntervals];

        callingIterations_ = new int[numIntervals];

        timingList_ = new boolean[numIntervals];

        for (int i = 0; i < numIntervals; i++) {
            startList_[i] = 0;
            endList_[i] = 0;
            callingIterations_[i] = 0;
            partialSum_[i] = 0;
            timingList_[i] = false;
        }

        // Reference point for the overall elapsed time that reportResult measures.
        starting_ = System.currentTimeMillis(); //measure time
        setCalculate(true);
    }


    /**
     * Starts a new measurement. The total percentages
     * do not have to sum to one. When the measurement intervals are not
     * continuous over the entire range of possible measurements, then the total
     * percentages will not sum to one.
     *
     * @param key is the number used to refer the action (corresponds with the
     * string in the constructor)
     *
     * @throws ObjectIOException if the interval is already being timed
     */
    public void startCalcTimer(int key) throws ObjectIOException {
        // The call is counted even when calculation is off or the timer is already running.
        callingIterations_[key]++;

        if (isCalculate()) {
            if (timingList_[key] == true) {
                throw new ObjectIOException("error in timing");
            }
            else {
                startList_[key] = System.currentTimeMillis();
                timingList_[key] = true;
            }
        }
    }


    // calcTimer

    /**
     * CalcTimer alternatively starts and stops timers without having to indicate
     * priorly whether the timer should be starting or stopping.
     */
    public void calcTimer(int key) {
        // Never throws. A running timer is stopped and its span added, otherwise the timer is
        // started.
        callingIterations_[key]++;

        if (isCalculate()) {
            if (timingList_[key] == false) {
                startList_[key] = System.currentTimeMillis();
                timingList_[key] = true;
            }
            else {
                endList_[key] = System.currentTimeMillis();
                // Adds this span to the running sum. For example, a start of 1000 and an end of
                // 1250 add 250 ms.
                partialSum_[key] = endList_[key] - startList_[key] + partialSum_[key];
                timingList_[key] = false;
            }
        }
    }


    /**
     * Ends the measurement.
     *
     * @param key is the number used to refer the action (corresponds with the
     * string in the constructor)
     *
     * @throws ObjectIOException if the interval is not being timed
     */
    public void endCalcTimer(int key) throws ObjectIOException {

        // count the number of calls
        callingIterations_[key]++;

        if (isCalculate()) {

            if (timingList_[key] == false) {

                throw new ObjectIOException("error in timing");
            }
            else {
                endList_[key] = System.currentTimeMillis();
                partialSum_[key] = endList_[key] - startList_[key] + partialSum_[key];
                timingList_[key] = false;

            }
        }

    }

    // result reporting specific method


    /**
     * reportResult returns the result as text.
     */
    public String reportResult() {
        long testingTime; //units calculated in ms

        long totalTime = 0;
        double timePerIteration; //average time per call
        double percentage; //percentage of total time spent calculating
        testingTime = System.currentTimeMillis() - starting_;
        StringBuffer result = new StringBuffer();

        // testingTime is 0 when the report comes in the same millisecond as construction, and the
        // percentage below divides by it.
        if (testingTime > 0) {

            int i;
            // calculate total time
            for (i = 0; i < partialSum_.length; i++) {
                totalTime = partialSum_[i] + totalTime;
            }

            // The overall percentage uses long division and truncates: 333 of 1000 ms gives 33.
            result.append("Testing time (ms): " + testingTime +
                    " Total calculated time:" + totalTime +
                    " Percentage of calculated time:" +
                    (100 * totalTime) / testingTime +
                    "\n" +
                    "\n");
            result.append("Name               value(ms)      percentage  numIterations  timePerIteration " + "\n" +
                "\n");

            for (i = 0; i < intervalTitles_.length; i++) {
                // report name and time

                result.append(TextUtils.padString(intervalTitles_[i], 25));

                result.append(TextUtils.padString(String.valueOf(partialSum_[i]), 20));

                //  reporting percentage, number of iterations and time spent periteration

                percentage = 0.0;
                // An interval still running at report time adds nothing; partialSum_ holds only
                // completed spans.
                timePerIteration = (double)partialSum_[i] / (double)callingIterations_[i];

                if (totalTime != 0) {
                    // Measured against totalTime, not testingTime, so the rows add up to about 100
                    // whenever totalTime is nonzero.
                    percentage = (double)(partialSum_[i] * 100) / totalTime;
                }

                String timeItString;

                result.append(getTrimString(percentage) + "     ");

                result.append(TextUtils.padString(String.valueOf(callingIterations_[i] / 2), 10));

                timeItString = getTrimString(timePerIteration);

                result.append(timeItString);
                result.append("\n");
            }
        }
        else {
            result.append("Testing time (ms) is 0; cannot test ");
        }

        return result.toString();
    }


    /**
     * Cuts longer values to five characters without rounding, so 33.333333 becomes "33.33".
     * Shorter ones such as "2.5" are padded to width five.
     */
    private String getTrimString(double timePerIteration) {
        String timeItString;

        timeItString = Double.toString(timePerIteration);

        if (timeItString.length() > 5) {
            timeItString = timeItString.substring(0, 5);
        }
        else {
            timeItString = TextUtils.padString(timeItString, 5);
        }

        return timeItString;
    }


    /**
     * When false, the timer methods only count calls. No times are recorded and no timing error is
     * thrown.
     */
    public void setCalculate(boolean calculate) {
        this.calculate_ = calculate;
    }


    public boolean isCalculate() {
        return calculate_;
    }


}
