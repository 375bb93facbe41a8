/*
 * Action that moves rows of the given execution-sequence view down through moveDownRows, then
 * sends the view's full id list to QueueManager so the stored order matches the screen.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

public class MoveDown  extends ActionSuperclass{

    private static final long serialVersionUID = 1L;
    private ExecutionSequenceBView executionSequence;

    public MoveDown(JComponent cmp, String name, ExecutionSequenceBView executionSequence) {
        super(cmp, name);
        this.executionSequence = executionSequence;
    }

    @Override
    public void actionPerformedImpl(ActionEvent ev) {

        try {
            executionSequence.moveDownRows();
            // This runs after the move so the ids come back in their new order, and the whole list
            // is sent, not only the moved rows.
            QueueManager.updateExecOBsSequences(executionSequence.getAllIds());
        } catch (Exception e) {
            // If the move throws, the queue update is skipped. If the update throws, the view has
            // already changed.
            ErrorMessages.announceError(null, "error removing ", e);
        }

    }
}
