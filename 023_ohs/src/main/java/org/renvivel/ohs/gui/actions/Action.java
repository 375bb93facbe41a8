package org.renvivel.ohs.gui.actions;

import alma.obops.perfint.Performer;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.gui.performer.ConditionalPerformer;
import org.springframework.richclient.command.ActionCommandExecutor;

/**
 * A command to be executed, technically calls a performer.
 * 
 */
public class Action implements ActionCommandExecutor {

    /**
     * The performer to be called.
     * 
     */
    private Performer performer;

    /**
     * Default constructor.
     * 
     */
    public Action() {
    }

    /**
     * Executes the action, calls perform() of the performer.
     * 
     */
    public void execute() {
        // Runs on the calling thread; setPerformer must have been called first, otherwise this
        // throws a NullPointerException.
        getPerformer().perform();
    }

    /**
     * Sets the performer.
     * 
     * @param newPerformer
     */
    public void setPerformer(Performer newPerformer) {
        performer = newPerformer;
    }

    /**
     * Gets the performer.
     * 
     * @return the performer
     */
    public Performer getPerformer() {
        return performer;
    }

    /**
     * Enables/disables this action(the button/menuitem connected to it).
     * 
     * @param reasonsForDisabledState A list in which a String explaining the reason for disabling the action is added.
     * @return true if action can be enabled otherwise false
     */
    public boolean canExecute(List<String> reasonsForDisabledState) {
        // Only a ConditionalPerformer can veto execution; any other performer is always reported
        // as executable.
        boolean performable = true;
        try {
            if (performer instanceof ConditionalPerformer) {
                // delegate to the ConditionalPerformer
                performable = ((ConditionalPerformer) performer).canPerform(reasonsForDisabledState);
            }
        } catch (ServiceException e) {
            // A ServiceException during the check disables the action, and its message becomes the
            // reason. The list must therefore be non-null.
            reasonsForDisabledState.add(e.getMessage());
            performable = false;
        }
        return performable;
    }
}
