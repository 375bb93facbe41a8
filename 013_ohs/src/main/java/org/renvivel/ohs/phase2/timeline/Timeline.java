package org.renvivel.ohs.phase2.timeline;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.renvivel.ohs.phase2.visibility.PCF;
import org.renvivel.ohs.phase2.visibility.PCFInterval;

//*******************************************************************************
//* Class Timeline: representation of an observation timeline
//*******************************************************************************

/**
 * Abstract class that defines a timeline for set of tasks and manages its
 * computation. It should be derived from by concrete classes that implement
 * different algorithms to generate a timeline.
 */
public abstract class Timeline
{
    //*** Fields ***********************************************
    
    protected static final double NOGO = 2.5;
    /**
     * Holds only doable tasks, sorted by CompareTasksByPriority.
     */
    protected TimelineTask tasks []; /* input tasks */
    /**
     * Busy intervals carry the task ID as their value, and free time is read as value 0.
     */
    protected PCF    timeline; /* has a sequence of equally scored intervals */
    /**
     * Ordered by start time, and tasks with equal start times compare as equal, so the set keeps
     * only one of them.
     */
    protected TreeSet schedTasks; /* set of scheduled tasks */
    /**
     * Methods read the 1.0 interval at index 1, assuming a sequence of max, 1.0 and min intervals.
     */
    protected PCF    range; /* range of observation, has only 1 valid (1.0) interval */
    protected Date start, end; /* start and end of range (arg values) */
    

    //*** Constructors *****************************************

    Timeline ()
    {
	// Start and end are the same instant, giving a zero-length range in which no task fits.
	this (new TimelineTask[0], new Date (), new Date ());
    }


    public Timeline (TimelineTask[] tasks, Date start, Date end)
    {
	// The start of the range must not be the epoch.
	assert (start.getTime () != 0);
	timeline = new PCF ();
	schedTasks = new TreeSet (new CompareTasksByDate ());

	range = new PCF ();
	this.start = start;
	this.end = end;
	range.addInterval (start, end, 1.0);

	/* filter out non-doables */
	int doableCounter = 0;
	// First pass counts doable tasks so the filtered array can be sized exactly.
	for (int i = 0; i < tasks.length; ++i)
	    if (tasks[i].isDoable ())
            {
                doableCounter++;
            }

	int j = 0;
	TimelineTask[] doables = new TimelineTask[doableCounter];
	for (int i = 0; i < tasks.length; ++i)
	    if (tasks[i].isDoable ())
		doables[j++] = tasks[i];

	this.tasks = doables;

	/* sort tasks by priority/rank */
	Arrays.sort (this.tasks, new CompareTasksByPriority ());

	/* in case tasks were reused cleanup stuff from previous builds */
	for (int i = 0; i < this.tasks.length; ++i)
	    this.tasks[i].setStartTime (null);
	
	// Runs inside the constructor, before subclass field initializers, so compute must not depend
	// on subclass fields.
	compute ();
    }


    public Timeline (Vector tasks, Date start, Date end)
    { // Tasks to be scheduled
	// The Vector may hold only TimelineTask objects, or the array store fails.
	this ((TimelineTask[])tasks.toArray (new TimelineTask[0]), start, end);
    }


    //*** Public methods ***************************************

    /**
     * main compute method, overriden in subclasses for specific algorithm
     */
    protected abstract void compute ();


    TimelineTask[] getTasks ()
    {
	return tasks;
    }


    /**
     * @return the sorted set of tasks in the timeline
     */
    public TimelineTask[] getSchedTasks ()
    {
	int n  = getSchedTasksCount ();
	TimelineTask ret[] = new TimelineTask[n];

	int i = 0;
	for (Iterator iter = schedTasks.iterator (); iter.hasNext (); )
	    {
		TimelineTask task = (TimelineTask)iter.next ();
		ret[i++] = task;
	    }

	return ret;
    }


    /**
     * @return the count of scheduled tasks in the timeline
     */
    public int getSchedTasksCount ()
    {
	return schedTasks.size ();
    }
    

    /**
     * @return PCF with free slots for the specified task for the given timeline
     *
     * Checks come in the following order:
     *
     * - the task duration must fit inside the observation range
     * - confine the task preference to the observation range reduced by the
     *   task duration, then pack it
     * - exclude the already scheduled slots, extended backwards by the task
     *   duration, then pack again
     */
    protected PCF removeUnsuitableIntervals (TimelineTask task)
    {
	// Durations are in seconds and ranges are in milliseconds.
	long taskMsec = task.getDuration () * 1000;

	// A task longer than the whole range gets a preference that is NOGO everywhere.
	if (getRangeDuration () < taskMsec)
         {
	    return new PCF (NOGO);
         }

	// Works on a clone because confine, exclude and pack change the PCF in place.
	PCF taskpref = (PCF)task.getPreference ().clone ();

	PCF reducedRange = reduceRange (taskMsec);

	taskpref.confine (reducedRange, NOGO);

	taskpref.pack ();

	PCF extendedTimeline = extendSlotsBackwards (taskMsec);

	taskpref.exclude (extendedTimeline, NOGO);

	taskpref.pack ();

	return taskpref;
    }
    

    /**
     * @return a new PCF that consists of the original range reduced by
     * "time" milliseconds. Assumes that "range" field has a sequnce of max,
     * 1.0, min intervals
     */
    PCF reduceRange (long time)
    {
	// Index 1 is the only interval with value 1.0.
	assert (range.getIntervalCount () == 3);

	PCFInterval  i = range.getIntervalAt (1);

	Date rangeStart = i.getStart ();
	Date rangeEnd = i.getEnd ();

	long oldend = rangeEnd.getTime ();

	// Only the end moves, so the task still finishes in range; for example, range 0 to 10000 ms
	// and a 3000 ms task allow starts 0 to 7000.
	long newend = oldend - time;

	Date newRangeEnd = new Date (newend);

	PCF ret = new PCF (0.0);
	ret.addInterval (rangeStart, newRangeEnd, 1.0);

	return ret;
    }
    

    PCF extendSlotsBackwards (long time)
    {
	new Vector ();

	PCF extTimeline = (PCF)timeline.clone ();

	int n = extTimeline.getIntervalCount ();

	for (int i = 0; i < n; ++i)
        {
	    // careful not to take ext one, will not work...
	    PCFInterval interval = timeline.getIntervalAt (i);

	    // A value of 0 marks free time, which is never extended.
	    double value = interval.getValue ();

	    if (value == 0)
		continue;

	    Date intStart = interval.getStart ();

	    long oldStart = intStart.getTime ();
	    // A task starting in the window just before a busy slot would run into it; for example, a
	    // slot at 10000 ms and a 3000 ms task block starts from 7000 to 10000.
	    long newStart = oldStart - time;
	    
	    // Clamps at the epoch so the Date never becomes negative.
	    if (newStart < 0) // can not extend further backward
		newStart = 0;
	    
	    Date newIntStart = new Date (newStart);
	    
	    boolean ok = extTimeline.setInterval (newIntStart, intStart, value);
	    assert (ok == true);

        }

	extTimeline.pack ();

	return extTimeline;
    }


    protected void addTask (TimelineTask task, Date start)
    {
	// The ID becomes the interval value, and 0 would read as free time.
	assert (task.getID () != 0);
	
	boolean ok;
	
	task.setStartTime (start);
	
	// Same end time that the overlap checks below compare against.
	Date end = new Date (start.getTime () + task.getDuration ()*1000);

	// add to backend timeline
	ok = timeline.addInterval (start, end, task.getID ());
	assert (ok == true) : "Internal error, should never happen";

	Date tStart = task.getStartTime ();
	Date tEnd = task.getEndTime ();
	String msg = "Overlapping tasks, should never happen";

	for (Iterator iter = schedTasks.iterator (); iter.hasNext (); )
        {
	    TimelineTask sched = (TimelineTask)iter.next ();
	    Date sStart = sched.getStartTime ();
	    Date sEnd = sched.getEndTime ();
	    // Strict comparisons let tasks sit back to back, so one may end exactly where another
	    // starts.
	    if ((tStart.after (sStart) && tStart.before (sEnd)))
	      {
		System.out.println(msg + ": start");
                RuntimeException rtex = new RuntimeException (msg + ": start");
                throw rtex;
	      }
	    if ((tEnd.after (sStart) && tEnd.before (sEnd)))
	      {
		System.out.println(msg + ": end");
		System.out.println("Sched: " + sched.getID ());
                RuntimeException rtex = new RuntimeException (msg + ": end");
                throw rtex;
	      }
        }
	
	// Added last so the overlap loop never compares the task with itself.
	schedTasks.add (task);
    }
    

    /**
     * @return a string representation of the timeline
     */
    public String toString ()
    {
	StringBuffer sb = new StringBuffer ();
	
	sb.append ("[");

	TimelineTask[] tasks = getSchedTasks ();

	for (int i = 0; i < tasks.length; ++i)
        {
	    if (i > 0)
		sb.append (" ");

	    TimelineTask task = tasks[i];
	    // For example, "[7@1000 9@5000]", with IDs and start times in milliseconds in start-time
	    // order.
	    sb.append (task.getID ()).append ("@").append (task.getStartTime ().getTime ());
        }

	sb.append ("]");
	
	return sb.toString ();
    }


    public boolean equals (Object timeline)
    {
	// Only another Timeline may be passed; other types fail the cast.
	Timeline other = (Timeline)timeline;
	
	TimelineTask[] ttasks = getSchedTasks ();
	TimelineTask[] otasks = other.getSchedTasks ();

	if (ttasks.length != otasks.length)
	    return false;
	
	for (int i = 0; i < otasks.length; ++i)
	  {
	    // Tasks and start Dates are compared by reference, in start-time order.
	    if (ttasks[i] != otasks[i])
	      return false;

	    if (ttasks[i].getStartTime () != otasks[i].getStartTime ())
	      return false;
	  }
	
	return true;
    }


    /**
     * @return the duration, in milliseconds, of the "range" field
     */
    public long getRangeDuration ()
    {
	PCFInterval interval = range.getIntervalAt (1);

	// Length of the 1.0 interval, which is the start and end passed to the constructor.
	long ret = interval.getEnd ().getTime () - interval.getStart ().getTime ();

	return ret;
    }

    
    //*** Package methods **************************************
    
    void setTimeline (PCF timeline)
    {
	this.timeline = timeline;
    }


    
    //*** Utility classes **************************************

    //*** Class CompareTasksByDate

    private class CompareTasksByDate implements Comparator
    {
	public int compare (Object first, Object second)
	{
	    TimelineTask t0 = (TimelineTask)first;
	    TimelineTask t1 = (TimelineTask)second;
	    
	    // Compares the sign of the difference rather than casting it to int, which could overflow
	    // for long values.
	    long t = t0.getStartTime ().getTime () - t1.getStartTime ().getTime ();
	    if (t < 0)
		return -1;
	    else if (t > 0)
		return 1;
	    else
		return 0;
	}
    }


    //*** Class CompareTasksByPriority

    private class CompareTasksByPriority implements Comparator
    {
	public int compare (Object first, Object second)
        {
	    TimelineTask t0 = (TimelineTask)first;
	    TimelineTask t1 = (TimelineTask)second;
	    
	    // Sorted in ascending order of compareTo.
	    return t0.compareTo (t1);
	}
    }

}
