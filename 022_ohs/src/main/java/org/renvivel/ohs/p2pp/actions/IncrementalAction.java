package org.renvivel.ohs.p2pp.actions;

/**
 * A unit of work split into steps driven by IncrementalActionAutomaton, one step per event-thread
 * turn.
 */
public interface IncrementalAction {

    /** as the automaton is progressing this method is called to find
     * out how much of the action is left to do.  The total that have
     * already been done is indicated by the parameter (and is such
     * that the maximum that will be passed in will be one less than
     * the value originally returned by the method).  If the
     * implementation wishes to provide a clue as to how long the
     * action might take then that is fine -- but there must be the
     * very last call to this method that should return 0.
     */

    public int getNumStepsRemaining(int numDoneSoFar);

    /** does a single unit of work, having incremented the counter
     * only has access to the index so may not know how much work it
     * has already done, but if that is signficant then the
     * implementation could remember what it has done.
     */

    public void performStep(int nStepsDoneSoFar);

    /**
     * Called once before the first step and once after the last or after a stop.
     */
    public void startOfAction();
    public void endOfAction();

}
