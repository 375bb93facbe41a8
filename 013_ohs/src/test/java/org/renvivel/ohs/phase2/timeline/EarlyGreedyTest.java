/*
 * Builds three tasks with the same air-mass preference over two hours from START and hands them to
 * EarlyGreedy out of rank order. It then checks the start time each task received through
 * setStartTime. The twelve samples have their lowest values in the first three, which cover the
 * first half hour.
 */
package org.renvivel.ohs.phase2.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;
import org.renvivel.ohs.phase2.visibility.PCF;

/**
 * The ranking wizard's last step (Early-greedy timeline): the better-ranked OB takes its best
 * time first, the next one the best time left; an OB that is not doable is left out.
 */
public class EarlyGreedyTest {

    private static final long START = 1797127200000L; // 2026-12-13T02:00:00 UT

    /**
     * Minimal TimelineTask with a fixed 1800-second duration. It ranks by comparing rank strings
     * and stores the start time the scheduler sets.
     */
    private static class Ob implements TimelineTask {
        final long id;
        final String rank;
        final boolean doable;
        final PCF pref = new PCF();
        Date start;

        Ob(long id, String rank, boolean doable, double[] airmass) {
            this.id = id;
            this.rank = rank;
            this.doable = doable;
            pref.buildFromArray(new Date(START), 10, airmass);
        }
        public long getDuration() { return 1800; }
        public long getID() { return id; }
        public PCF getPreference() { return pref; }
        /**
         * Plain string comparison, so "00" ranks before "01" and "02". That makes the not-doable
         * task the best-ranked of the three.
         */
        public int compareTo(TimelineTask t) { return rank.compareTo(((Ob) t).rank); }
        public Date getStartTime() { return start; }
        /**
         * The duration is in seconds, hence the factor of 1000 to reach milliseconds.
         */
        public Date getEndTime() { return new Date(start.getTime() + 1800 * 1000L); }
        public void setStartTime(Date d) { start = d; }
        public String getName() { return "OB " + id; }
        public boolean isDoable() { return doable; }
    }

    @Test
    public void theBetterRankTakesTheBestTimeFirst() {
        // both OBs are best (lowest air mass) in the first half hour of the two hours
        double[] airmass = {1.0, 1.0, 1.0, 1.2, 1.2, 1.2, 1.4, 1.4, 1.4, 1.6, 1.6, 1.6};
        Ob second = new Ob(2, "02", true, airmass);
        Ob first = new Ob(1, "01", true, airmass);
        // Ranked best of all but not doable, so it checks that rank alone does not earn a slot.
        Ob notDoable = new Ob(3, "00", false, airmass);

        // Tasks are passed out of rank order, so the result shows that the scheduler orders them
        // itself.
        Timeline timeline = new EarlyGreedy(new TimelineTask[] {second, notDoable, first},
                new Date(START), new Date(START + 2 * 3600000L));

        assertEquals(START, first.getStartTime().getTime());
        // The first task fills START to START + 1800000 ms, the 1.0 samples. The second task
        // therefore gets the best time left, the next half hour, where the air mass is 1.2.
        assertEquals(START + 1800000L, second.getStartTime().getTime());
        assertNull(notDoable.getStartTime());
        // Only the two doable tasks count as scheduled.
        assertEquals(2, timeline.getSchedTasksCount());
    }
}
