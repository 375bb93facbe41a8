package org.renvivel.dfs.gui;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.TransferHandler;

/**
 * Drag & Drop extension of the basic <code>javax.swing.JList</code>.
 *
 *
 * @see javax.swing.JList 
 */
public class DnDJList extends JList {

    /**
     * Used to detect clicks on the DnD list, as we had to disable any
     * selection updates in anticipation of a drag operation.
     */
    private MouseEvent pressEvent = null;

    /**
     * Used to detect clicks on the DnD list, as we had to disable any
     * selection updates in anticipation of a drag operation.
     */
    private boolean isDragging;

    /**
     * Used to detect clicks on the DnD list, as we had to disable any
     * selection updates in anticipation of a drag operation.
     */
    private boolean canSelect = true;

    /**
     * Creates a new <code>DnDJList</code> with the given list model.
     *
     * @see javax.swing.JList
     */
    public DnDJList(final ListModel dataModel) {

        super(dataModel);

    }

    /**
     * Creates a new <code>DnDJList</code> with the given list data.
     *
     * @see javax.swing.JList
     */
    public DnDJList(final Object[] listData) {

        super(listData);

    }

    /**
     * Creates a new <code>DnDJList</code> with the given list data.
     *
     * @see javax.swing.JList
     */
    public DnDJList(final Vector listData) {

        super(listData);

    }

    /**
     * Creates a new <code>DnDJList</code>.
     *
     * @see javax.swing.JList
     */
    public DnDJList() {

    }

    /**
     * Called whenever a MouseMotionEvent occurs (or is generated). This
     * is used to detect whether it was a drag'n'drop or a simple click.
     *
     * @param e The mouse event.
     */
    protected void processMouseMotionEvent(final MouseEvent e) {

        // The state is updated before the parent sees the event, so setSelectionInterval calls
        // made by the parent see the current canSelect.
        handleMouseEvent(e);

        super.processMouseMotionEvent(e);
    }

    /**
     * Overrides the default setSelectionInterval and does not forward it
     * to the parent while the mouse is being dragged (sign of a 
     * possible drag'n'drop).
     */
    public void setSelectionInterval(int anchor, int lead) {

        // While canSelect is false, selection requests are dropped, not deferred.
        if (canSelect) {
            super.setSelectionInterval(anchor, lead);
        }
    }

    /**
     * Called whenever a MouseEvent occurs (or is generated). This
     * is used to detect whether it was a drag'n'drop or a simple click.
     *
     * @param e The mouse event.
     */
    protected void processMouseEvent(final MouseEvent e) {

        handleMouseEvent(e);

        super.processMouseEvent(e);
    }

    /**
     * This method actually handles mouse events.
     *
     * @param e The mouse event.
     */
    protected void handleMouseEvent(final MouseEvent e) {

        // Selection changes are blocked only for the duration of a drag event, so a drag does not
        // alter the selection that is being exported.
        canSelect = (e.getID() != MouseEvent.MOUSE_DRAGGED);

        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            isDragging = false;
            // The press is kept because exportAsDrag needs the event that started the gesture.
            pressEvent = e;
        } else if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            // Only the first drag event after a press starts the transfer; later drag events find
            // pressEvent null and isDragging set.
            if (!isDragging && pressEvent != null) {
                // There is no null check here, so the list must have a transfer handler before it
                // can be dragged.
                TransferHandler handler = getTransferHandler();
                /* Beginning the drag'n'drop */
                handler.exportAsDrag(this, pressEvent, 
                        TransferHandler.COPY);
            }
            // Cleared so that one press starts at most one drag.
            pressEvent = null;
            isDragging = true;
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            // A release ends the gesture, so the next press starts the drag detection again.
            isDragging = false;
            pressEvent = null;
        }
    }
}
