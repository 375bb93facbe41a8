package org.renvivel.ohs.phase2.timeline;

import java.util.Date;

import org.renvivel.ohs.phase2.visibility.PCF;
import org.renvivel.ohs.phase2.visibility.PCFInterval;

/**
 * Timeline that places each task, in priority order, at the start of the
 * earliest minimum interval of its remaining preference.
 */
public class EarlyGreedy extends Timeline
{
    /**
     * Leaves every field null, because the base no-arg constructor is bypassed and compute is
     * never run.
     */
    public EarlyGreedy ()
    {
    }

    public EarlyGreedy (TimelineTask[] tasks, Date start, Date end)
    {
	// The base constructor calls compute, so the timeline is complete once this returns.
	super (tasks, start, end);
    }

    public void compute ()
    {
	// Tasks arrive sorted by CompareTasksByPriority, so tasks earlier in the array get the first
	// pick of free time.
	for (int i = 0; i < tasks.length; i++)
	    {
		TimelineTask task = tasks[i];

		// Slots already taken by earlier tasks in this loop are excluded here, so placed tasks
		// cannot overlap.
		PCF pref = removeUnsuitableIntervals (task);

		PCFInterval earlymin = pref.getEarliestMin ();

		// A NOGO value means no usable start exists, and the task is left unscheduled with a null
		// start time.
		if (earlymin.getValue () != NOGO)
		    addTask (task, earlymin.getStart ());
	    }
    }
}
