package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

/**
 * Action class for moving up OBs
 *
 */
public class MoveUpRowsAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private OTDbbView otDbbView_;

    private Queue queue_;

    /**
     * Create the Action class for moving up OBs (actually queue items)
     * 
     * @param otDbbView
     *            the view where OBs are stored
     * @param queue
     *            the queue object that represents the current queue
     */
    public MoveUpRowsAction(OTDbbView otDbbView, Queue queue) {
        super("Move Up");
        this.otDbbView_ = otDbbView;
        this.queue_ = queue;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        moveUpRowsQueueItems();
    }

    /**
     * Moves up the selected OBs (moves up the queue items that corresponds to
     * the selected rows of the DBB view) This method actually executes the
     * movement. Note that the first and last selected rows must not exceed the
     * last row of DBB view Example of selected rows: 3,5,6,7 the selection
     * includes from first row 3 to last row 7 including also 5,6.
     */
    private void moveUpRowsQueueItems() {

        int[] rows = otDbbView_.getDbbView().getSelectedRows();
        // check if the selected rows exceed the table boundaries
        if (rows.length > 0 && rows[0] - 1 >= 0) {
            // The destination id is taken before the view moves, while index rows[0] - 1 still
            // refers to the neighbour above.
            Integer destOBID = otDbbView_.getOBID(rows[0] - 1);
            Integer[] selOBIDs = otDbbView_.getOBIDs(rows);
            // move up the OBs in the Queue
            queue_.moveUpQueueItems(selOBIDs, destOBID);
            // move up the OBs in the view
            otDbbView_.moveUpOBs(rows, rows[0] - 1);

        }

    }

}
