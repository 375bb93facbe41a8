/*
 * Displays the pool's own list model, so requests added to or removed from the pool appear at
 * once, and draws each request with an icon for the status of its last run. Every selection change
 * in the list is copied into the pool's selection before the list's listeners are told. A listener
 * that asks the pool which requests are selected therefore gets the new answer.
 */
package org.renvivel.cpl.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.renvivel.cpl.Request;

/**
 * The list of the requests of a pool, each shown with how its last execution ended; the
 * requests chosen in the list are the pool's selected ones.
 */
public class RequestPoolDisplay extends JList {

    private final RequestPool pool_;

    /**
     * @param  pool  the pool to show
     */
    public RequestPoolDisplay( RequestPool pool ) {
        // Shares the pool's model rather than copying it, which is also why indices in this list
        // are indices into the pool.
        super( pool.items_ );
        pool_ = pool;
        setCellRenderer( new DefaultListCellRenderer() {
            public Component getListCellRendererComponent( JList list,
                                                           Object value,
                                                           int index,
                                                           boolean isSelected,
                                                           boolean hasFocus ) {
                JLabel label = (JLabel) super
                    .getListCellRendererComponent( list, value, index,
                                                   isSelected, hasFocus );
                Request request = (Request) value;
                // SUCCESS and FAILURE each get their own icon; any other status, including null,
                // gets the blank icon.
                label.setIcon( request.getStatus() == ExecutionEvent.Status
                                                      .SUCCESS
                               ? Icons.EXECOK
                               : request.getStatus() == ExecutionEvent.Status
                                                       .FAILURE
                               ? Icons.EXECERR
                               : Icons.EXECBLANK );
                return label;
            }
        } );
    }

    /**
     * The pool's selection follows the list's before the list's listeners hear of it.
     */
    protected void fireSelectionValueChanged( int first, int last,
                                              boolean isAdjusting ) {
        // Clearing first makes the pool's selection equal to the list's; without it, rows once
        // chosen would stay selected in the pool.
        pool_.clearAllSelected();
        pool_.setEnabledQueue( getSelectedRequests() );
        super.fireSelectionValueChanged( first, last, isAdjusting );
    }

    /**
     * @return  the requests chosen in the list, in the pool's order
     */
    public RequestQueue getSelectedRequests() {
        RequestQueue queue = new RequestQueue();
        // getSelectedIndices gives indices in ascending order, so the queue follows the pool's
        // order whatever order the rows were clicked in.
        int[] indices = getSelectedIndices();
        for ( int i = 0; i < indices.length; i++ ) {
            queue.add( pool_.get( indices[ i ] ) );
        }
        return queue;
    }

    /**
     * @return  a scroll pane holding this list
     */
    public JScrollPane wrapInScroller() {
        JScrollPane scroller = new JScrollPane( this );
        scroller.setPreferredSize( new java.awt.Dimension( 180, 140 ) );
        return scroller;
    }
}
