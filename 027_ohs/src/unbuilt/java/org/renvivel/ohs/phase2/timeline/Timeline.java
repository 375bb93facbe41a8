/*
 * Builds a schedule of tasks inside a time window: the constructor keeps only doable tasks, sorts
 * them by priority, clears their start times and then calls the subclass's compute(). Subclasses
 * place tasks with removeUnsuitableIntervals() and addTask(). The timeline function records
 * occupied slots, valued by task ID, and schedTasks holds the placed tasks ordered by start time.
 * The range function holds the allowed window.
 */
package org.renvivel.ohs.phase2.timeline;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.renvivel.ohs.phase2.visibility.PCF;
import org.renvivel.ohs.phase2.visibility.PCFInterval;

public abstract class Timeline {

    /**
     * Value that marks excluded time in a preference function; EarlyGreedy skips a task whose
     * earliest minimum has this value.
     */
    protected static final double NOGO = 2.5;

    protected TimelineTask[] tasks;
    protected PCF timeline;
    protected TreeSet<TimelineTask> schedTasks;
    // range is the interval for which we have to find solutions
    protected PCF range;
    protected Date start;
    protected Date end;

    private class CompareTasksByPriority implements Comparator {
        public int compare(Object first, Object second) {
            TimelineTask t0 = (TimelineTask)first;
            TimelineTask t1 = (TimelineTask)second;
            return t0.compareTo(t1);
        }
    }

    /**
     * Orders schedTasks by start time. Two tasks with the same start compare equal, so the TreeSet
     * keeps only the first one added.
     */
    private class CompareTasksByDate implements Comparator {
        public int compare(Object first, Object second) {
            TimelineTask t0 = (TimelineTask)first;
            TimelineTask t1 = (TimelineTask)second;

            long t = t0.getStartTime().getTime() - t1.getStartTime().getTime();
            if (t < 0)
                return -1;
            if (t > 0)
                return 1;
            return 0;
        }
    }

    Timeline() {
        this(new TimelineTask[0], new Date(), new Date());
    }

    public Timeline(TimelineTask[] tasks,
                    Date start, Date end) {
        assert (start.getTime() != 0);

        timeline = new PCF();
        schedTasks = new TreeSet(new CompareTasksByDate());
        range = new PCF();
        this.start = start;
        this.end = end;
        range.addInterval(start, end, 1.0);

        // A first pass counts the doable tasks so the result array can be sized exactly before it
        // is filled.
        int doableCounter = 0;
        for(int i = 0; i < tasks.length; i++)
            if (tasks[i].isDoable())
                doableCounter++;

        int j = 0;
        TimelineTask[] doables = new TimelineTask[doableCounter];
        for(int i = 0; i < tasks.length; i++)
            if (tasks[i].isDoable())
                doables[j++] = tasks[i];

        this.tasks = doables;
        // Sort tasks according to priority
        Arrays.sort(this.tasks, new CompareTasksByPriority());

        // Set all starttimes to null
        for(int i = 0; i < this.tasks.length; i++)
            this.tasks[i].setStartTime(null);

        // compute() runs from inside this constructor, before any subclass field initialisers or
        // constructor bodies have run.
        compute();
    }

    public Timeline (Vector<TimelineTask> tasks, Date start, Date end) {
        this(tasks.toArray(new TimelineTask[0]), start, end);
    }

    protected abstract void compute();

    TimelineTask[] getTasks(){
        return tasks;
    }



    /**
     * Copies schedTasks in iteration order, which is ascending start time.
     */
    public TimelineTask[] getSchedTasks() {
        int n = getSchedTasksCount();
        TimelineTask[] ret = new TimelineTask[n];

        int i = 0;
        Iterator<TimelineTask> iter = schedTasks.iterator();
        while(iter.hasNext()) {
            TimelineTask task = iter.next();
            ret[i++] = task;
        }

        return ret;
    }

    public int getSchedTasksCount() {
        return schedTasks.size();
    }

    // Remove all time slots that are too short or occupied
    protected PCF removeUnsuitableIntervals(TimelineTask task) {
        // Durations are in seconds, so a 600 s task gives 600000 ms.
        long taskMsec = task.getDuration() * 1000L;

        // First, check if the range is shorter than the duration
        if (getRangeDuration() < taskMsec)
            return new PCF(NOGO);

        // Start from the task preference values
        PCF taskpref = (PCF)task.getPreference().clone();

        // Then trim off the end of the range that is too short
        PCF reducedRange = reduceRange(taskMsec);
        // intersect task preference with reduced range
        taskpref.confine(reducedRange, NOGO);
        // Preference is first limited to starts that leave room before the range end. For example,
        // with a 10:00–12:00 range and a 30-minute task, starts run 10:00–11:30.
        taskpref.pack();


        //  Exclude occupied time intervals, extended into the past
        PCF extendedTimeline = extendSlotsBackwards(taskMsec);
        // Occupied slots are widened backwards by the task length and removed, so no start can run
        // into a later booking.
        taskpref.exclude(extendedTimeline, NOGO);
        taskpref.pack();

        return taskpref;
    }

    // Remove a duration from the end of the range:
    // return the reduced range
    PCF reduceRange(long time) {
        // Assumes the range function holds three intervals, with the window added by the
        // constructor at index 1.
        assert (range.getIntervalCount() == 3);
        PCFInterval i = range.getIntervalAt(1);

        Date rangeStart = i.getStart();
        Date rangeEnd = i.getEnd();

        long oldend = rangeEnd.getTime();
        long newend = oldend - time;
        Date newRangeEnd = new Date(newend);

        PCF ret = new PCF(0);

        ret.addInterval(rangeStart, newRangeEnd, 1.0);

        return ret;
    }

    // Extend all occupied slots backwards by the given time and return the extended PCF
    PCF extendSlotsBackwards(long time) {
        Vector v = new Vector();
        PCF extTimeline = (PCF)timeline.clone();

        int n = extTimeline.getIntervalCount();

        for(int i = 0; i < n; i++) {
            PCFInterval interval = timeline.getIntervalAt(i);
            double value = interval.getValue();
            // Free time has value 0. Occupied time carries the task ID, which addTask requires to
            // be non-zero.
            if (value == 0) continue; // empty slot, not interesting
            Date intStart = interval.getStart();
            long oldStart = intStart.getTime();
            long newStart = oldStart - time;
            // Extension is clamped at the epoch, so it never yields a negative time.
            if (newStart < 0)
                newStart = 0;
            Date newIntStart = new Date(newStart);

            // Set interval newIntStart -- intStart
            // The extension may extend this slot into the previous
            // one, or even occupy it - depending on whether the extension
            // 'newIntStart' goes over this or a previous slot.
            boolean ok = extTimeline.setInterval(newIntStart, intStart, value);

            if (!ok)
                assert (ok);
        }

        // Now slots may be extended over gaps,
        // remove those.
        extTimeline.pack();
        return extTimeline;
    }

    // add task in the given slot
    protected void addTask(TimelineTask task, Date start) {
        assert (task.getID() != 0);

        task.setStartTime(start);

        // End time is the start plus the duration in seconds converted to milliseconds; the slot
        // is stored in timeline under the task ID.
        Date end = new Date(start.getTime()+task.getDuration() * 1000L);
        boolean ok = timeline.addInterval(start, end, task.getID());
        if (!ok)
            assert (ok) : "Internal error, should never happen";

        Date tStart = task.getStartTime();
        Date tEnd = task.getEndTime();

        String msg = "Overlapping tasks, should never happen";
        Iterator<TimelineTask> iter = schedTasks.iterator();
        while(iter.hasNext()) {
            TimelineTask sched = iter.next();
            Date sStart = sched.getStartTime();
            Date sEnd = sched.getEndTime();

            // The checks use strict after/before, so a task that starts exactly when another ends,
            // or ends exactly when another starts, is accepted. Any other overlap with a scheduled
            // task throws.
            if (tStart.after(sStart) && tStart.before(sEnd)){
                System.out.println(msg+": start");
                throw new RuntimeException(msg+": start");
            }
            if (tEnd.after(sStart) && tEnd.before(sEnd)){
                System.out.println(msg+": end");
                System.out.println("Sched: "+sched.getID());
                throw new RuntimeException(msg+": end");
            }
        }

        // The task joins schedTasks only after it has passed the overlap checks against every
        // scheduled task.
        schedTasks.add(task);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");

        TimelineTask[] tasks = getSchedTasks();
        for(int i = 0; i < tasks.length; i++) {
            if (i > 0)
                sb.append(" ");
            TimelineTask task = tasks[i];
            // Produces text such as "[7@1000 9@5000]": each ID with its start in epoch
            // milliseconds, in start order.
            sb.append(task.getID()).append("@").append(task.getStartTime().getTime());
        }

        sb.append("]");
     
        return sb.toString();
    }
 
    public boolean equals(Object timeline) {
        Timeline other = (Timeline)timeline;
        TimelineTask[] ttasks = getSchedTasks();
        TimelineTask[] otasks = other.getSchedTasks();

        if (ttasks.length != otasks.length)
            return false;

        // Tasks and start Dates are compared by reference with !=, not with equals(). Two
        // timelines are equal only when they share the same task objects and the same Date
        // instances.
        for(int i = 0; i < otasks.length; i++) {
            if (ttasks[i] != otasks[i])
                return false;
             if (ttasks[i].getStartTime() != otasks[i].getStartTime())
                 return false;
        }

        return true;
    }

    /**
     * Length in milliseconds of the window stored at index 1 of the range function.
     */
    public long getRangeDuration() {
        PCFInterval interval = range.getIntervalAt(1);
        long ret = interval.getEnd().getTime() - interval.getStart().getTime();
        return ret;
    }

    /**
     * Replaces the occupied-slot function without updating schedTasks.
     */
    void setTimeline(PCF timeline) {
        this.timeline = timeline;
    }
}
