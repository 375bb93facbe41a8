/*
 * Action that moves rows of the given execution-sequence view to the top through moveRowsToTop,
 * then passes every id of the view, in its new order, to QueueManager.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

public class MoveToTop  extends ActionSuperclass{

    private static final long serialVersionUID = 1L;
    private ExecutionSequenceBView executionSequence;

    public MoveToTop(JComponent cmp, String name, ExecutionSequenceBView executionSequence) {
        super(cmp, name);
        this.executionSequence = executionSequence;
    }

    @Override
    public void actionPerformedImpl(ActionEvent ev) {

        try {
            executionSequence.moveRowsToTop();
            // This reads the ids only after the move, so the saved sequence follows the reordered
            // rows.
            QueueManager.updateExecOBsSequences(executionSequence.getAllIds());
        } catch (Exception e) {
            // A failure in either step is shown through ErrorMessages with a null parent. An
            // update failure leaves the view already reordered.
            ErrorMessages.announceError(null, "error removing ", e);
        }

    }
}
