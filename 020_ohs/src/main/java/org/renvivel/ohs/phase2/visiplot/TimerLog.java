/*
 * Adds up wall-clock time for each named interval, indexed by its position in the title array
 * given at construction, and formats a table of each interval's share. Intervals are measured
 * either with explicit start and end calls or with the toggling calcTimer, which does nothing
 * until setCalculate(true). The report compares the summed interval times with the time elapsed
 * since construction.
 */
package org.renvivel.ohs.phase2.visiplot;

import org.renvivel.ohs.core.utilities.TextUtils;

public class TimerLog
{
    long[] startList_;
    long[] endList_;
    long[] partialSum_;
    /**
     * True while calcTimer has started an interval for that key and not yet ended it.
     */
    boolean[] timingList_;

    private String[] intervalTitles_;
    /**
     * Construction time in milliseconds; reportResult measures the total testing time from here.
     */
    private long starting_;
    private boolean calculate_ = false;

    public TimerLog(final String[] splitIntervals)
    {
        this.intervalTitles_ = splitIntervals;
        int numIntervals = splitIntervals.length;
        this.startList_ = new long[numIntervals];
        this.endList_ = new long[numIntervals];
        this.partialSum_ = new long[numIntervals];
        this.timingList_ = new boolean[numIntervals];

        // Java already zeroes new arrays, so this loop only restates the starting values.
        for (int i = 0; i < numIntervals; i++)
        {
            this.startList_[i] = 0;
            this.endList_[i] = 0;
            this.partialSum_[i] = 0;
            this.timingList_[i] = false;
        }
        this.starting_ = System.currentTimeMillis();
    }

    /**
     * Keys index the arrays directly, so a key outside 0..length-1 throws
     * ArrayIndexOutOfBoundsException. This method and calcTimerEnd ignore the calculate_ switch.
     */
    public void calcTimerStart(final int key)
    {
        this.startList_[key] = System.currentTimeMillis();
    }

    public void calcTimerEnd(final int key)
    {
        this.endList_[key] = System.currentTimeMillis();
        // Replaces rather than adds to the key's sum, so an end call discards any time gathered
        // earlier by calcTimer for the same key.
        partialSum_[key] = this.endList_[key] - this.startList_[key];
    }

    /**
     * Switches the timing of calcTimer on or off.
     */
    public void setCalculate(final boolean calculate)
    {
        this.calculate_ = calculate;
    }

    /**
     * Starts the interval of the key on its first call, ends it on the next one; the times of
     * every start/end pair are added up.
     */
    public void calcTimer(final int key)
    {
        if (!calculate_)
        {
            return;
        }
        // Example: calls at t=100 and t=250, then at t=400 and t=450, leave a sum of 150+50=200
        // ms.
        if (timingList_[key])
        {
            this.endList_[key] = System.currentTimeMillis();
            partialSum_[key] += this.endList_[key] - this.startList_[key];
        }
        else
        {
            this.startList_[key] = System.currentTimeMillis();
        }
        timingList_[key] = !timingList_[key];
    }

    public String reportResult()
    {
        long testingTime = System.currentTimeMillis() - this.starting_;

        StringBuffer result = new StringBuffer();
        if (testingTime > 0)
        {
            long totalTime = 0;

            for (int i = 0; i < this.partialSum_.length; i++)
            {
                totalTime = this.partialSum_[i] + totalTime;
            }
            result.append("Testing time (ms): "
                    + testingTime
                    + " Total calculated time:"
                    + totalTime
                    + " Percentage of calculated time from testing time:"
                    + ((totalTime * 100.0) / testingTime) + " % \n\n");
            result
                    .append("Name               value(ms)      percentage \n\n");

            for (int i = 0; i < intervalTitles_.length; i++)
            {
                result.append(TextUtils
                        .padString(intervalTitles_[i], 25));
                result.append(TextUtils.padString(String
                        .valueOf(partialSum_[i]), 20));

                double percentage = 0;

                if (totalTime != 0)
                {
                    // Example: sums of 300 and 100 give a total of 400, so the shares are 75.0 and
                    // 25.0 %.
                    percentage = (partialSum_[i] * 100) / ((double) totalTime);
                }

                result.append(getTrimString(percentage) + "     ");
                result.append("\n");
            }
        }
        else
            result.append("Testing time (ms) is 0; cannot test ");

        return result.toString();
    }

    /**
     * Cuts the number's text to five characters, so 33.33333 becomes "33.33", and hands shorter
     * text such as "75.0" to padString with width 5.
     */
    private String getTrimString(double timePerIteration)
    {
        String timeItString = Double.toString(timePerIteration);
        if (timeItString.length() > 5)
        {
            timeItString = timeItString.substring(0, 5);
        }
        else
            timeItString = TextUtils.padString(
                    timeItString, 5);

        return timeItString;
    }
}
