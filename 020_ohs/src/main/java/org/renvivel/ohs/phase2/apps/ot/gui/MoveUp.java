/*
 * Action that moves rows of the given execution-sequence view up through moveUpRows, then hands
 * the view's complete, reordered id list to QueueManager. It can be bound to a frame or to a
 * component, and both constructors keep the same view.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

public class MoveUp  extends ActionSuperclass{

    private static final long serialVersionUID = 1L;
    private ExecutionSequenceBView executionSequence;

    public MoveUp(JFrame frm, String name, ExecutionSequenceBView executionSequence) {
        // This variant ties the action to a whole frame rather than to a single component.
        super(frm, name);
        this.executionSequence = executionSequence;
    }

    public MoveUp(JComponent cmp, String name, ExecutionSequenceBView executionSequence) {
        super(cmp, name);
        this.executionSequence = executionSequence;
    }

    @Override
    public void actionPerformedImpl(ActionEvent ev) {

        try {
            executionSequence.moveUpRows();
            // The ids are read after the move, so QueueManager receives the new order.
            QueueManager.updateExecOBsSequences(executionSequence.getAllIds());
        } catch (Exception e) {
            // When the move fails, no update is sent. When the update fails, the rows stay moved.
            ErrorMessages.announceError(null, "error removing ", e);
        }

    }
}
