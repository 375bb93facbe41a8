package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

/**
 * Action class for moving down OBs
 */
public class MoveDownRowsAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private OTDbbView otDbbView_;

    private Queue queue_;

    /**
     * Create the Action class for moving down OBs
     * 
     * @param otDbbView
     *            the DBB view where OBs are stored
     * @param queue
     *            the queue object that represents the current queue
     */
    public MoveDownRowsAction(OTDbbView otDbbView, Queue queue) {
        super("Move Down");
        this.queue_ = queue;
        this.otDbbView_ = otDbbView;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        moveDownRowsQueueItems();
    }

    /**
     * Moves down the selected OBs
     * (moves down the queue items that corresponds to the selected rows of the DBB view)
     * This method actually executes the movement. 
     * Note that the first and last selcted rows must not exceed the last row of DBB view
     * Example of selected rows: 3,5,6,7   
     * the selection includes from first row 3 to last row 7 including also 5,6.
     */
    public void moveDownRowsQueueItems() {

        int[] rows = otDbbView_.getDbbView().getSelectedRows();
        // check if the selected rows exceed the table boundaries
        if (rows.length > 0
                && rows[rows.length - 1] + 1 < otDbbView_.getDbbView().getTable()
                        .getRowCount()) {

            // The destination id is read before the view is reordered, while the row index still
            // refers to the neighbour below.
            Integer destOBID = otDbbView_.getOBID(rows[rows.length - 1] + 1);
            Integer[] selOBIDs = otDbbView_.getOBIDs(rows);
            // move down the OBs in the Queue
            queue_.moveDownQueueItems(selOBIDs, destOBID);
            // move down the OBs in the view
            otDbbView_.moveDownOBs(rows, rows[rows.length - 1] + 1);

        }
    }

}
