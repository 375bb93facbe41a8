package org.renvivel.ohs.apps.actions;

/**
 * Interface for actions processed step by step by the
 * @IncrementalActionAutomaton@ class, which tells the progress bar
 * how many steps the task takes and how many remain.
 */
public interface IncrementalAction extends org.renvivel.ohs.core.gui.baseaction.IncrementalAction {
    /**
     * The number of steps to perform after "level" number of actions have already
     * been performed.
     *
     * @param level the number of steps already completed.
     * @return The number of steps total remaining.
     */
    public int getNumStepsRemaining(int level);

    /** Do step "level" of this action in an incremental fashion. */
    public void performStep(int level);

    /** Called once before the first step is performed. */
    public void startOfAction();

    /** Called once after the last step, or after the action was stopped. */
    public void endOfAction();
}
