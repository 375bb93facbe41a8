package org.renvivel.ohs.phase2.timeline;

import java.util.Date;

import org.renvivel.ohs.phase2.visibility.PCF;

//*******************************************************************************
//* Interface TimelineTask: representation of a task
//*******************************************************************************

/**
 * Interface needed for a timeline algorithm to compute a valid observational
 * plan
 */
public interface TimelineTask
{
    //*** Public methods ***************************************

    long getDuration ();


    /**
     * @return task unique id
     */
    long getID ();
    

    /**
     * @return preferences, the expected data type is PCF. Higher numbers mean 
     * higher preference 
     */
    PCF getPreference ();
    

    /**
     * @return 0 if objects have the same rank, positive integer if receiver is
     * superior to specified task and negative integer if receiver is inferior to
     * specified task
     */
    public int compareTo (TimelineTask t);
    

    /**
     * @return point in time when task is to begin
     */
    Date getStartTime ();


    /**
     * The end time should be the start plus the duration, as addTask uses the same value for its
     * interval.
     */
    Date getEndTime ();


    /**
     * Passing null clears the start from an earlier build, and the Timeline constructor does this
     * for every doable task.
     */
    void setStartTime (Date start);
    

    /**
     * @return short description of task, likely used to identify it in GUIs
     */
    String getName ();
    

    /**
     * Tasks that are not doable are dropped before scheduling and never appear in the timeline.
     */
    public boolean isDoable ();
}
