package org.renvivel.ohs.phase2.timeline;

import java.util.Date;

import org.renvivel.ohs.phase2.visibility.PCF;
import org.renvivel.ohs.phase2.visibility.PCFInterval;

/**
 * Takes tasks in priority order. Each is placed at the start of the earliest minimum interval
 * left, so earlier tasks block slots for later ones.
 */
public class EarlyGreedy extends Timeline {

    public EarlyGreedy() {
        super();
    }

    public EarlyGreedy(TimelineTask[] tasks,
                          Date start, Date end) {
        super(tasks, start, end);
    }

    public void compute() {
        for (int i = 0; i < tasks.length; i++) {
            TimelineTask task = tasks[i];

            PCF pref = removeUnsuitableIntervals(task);

            PCFInterval earlymin = pref.getEarliestMin();
            // NOGO means no usable start. The task is skipped and keeps a null start time.
            if (earlymin.getValue() == NOGO)
                continue;

            // If the task otherwise fits, its slot will after
            // this call not be available for subsequent tasks
            addTask(task, earlymin.getStart());
        }
    }
}
