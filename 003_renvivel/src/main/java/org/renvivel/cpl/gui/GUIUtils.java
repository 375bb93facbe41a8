package org.renvivel.cpl.gui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * Utility methods for some usual GUI configuration tasks.
 */
class GUIUtils {

    /**
     * Configures a JTable so that it has no row or cell selection.
     *
     * @param  table  table component to set up
     */
    static void configureTable( JTable table ) {
        // Turns off row, column and cell selection together so that clicks leave no highlight.
        table.setRowSelectionAllowed( false );
        table.setColumnSelectionAllowed( false );
        table.setCellSelectionEnabled( false );
    }

    /**
     * Prepares a table for dragging file lists out of it.
     *
     * @param  table  table component to set up
     */
    static void enableFileListDragDrop( final JTable table ) {
        // Dragging must be enabled explicitly; the handler then exports the selected frames' files
        // and also accepts drops.
        table.setDragEnabled( true );
        table.setTransferHandler( new FrameTableModelTransferHandler() );
    }

    /**
     * Prepares a scroll pane for dropping file lists into it.
     *
     * @param  pane  scroll pane to set up
     */
    static void enableFileListDragDrop( final JScrollPane pane ) {
        // The scroll pane gets only a handler, so drops on the empty viewport below the rows also
        // reach the table.
        pane.setTransferHandler( new FrameTableModelTransferHandler() );
    }

    /**
     * Wraps a JComponent in a JScrollPane, and sets a default
     * preferred size for that scroll pane.
     *
     * @param  comp  table component
     * @return   scroller containing table
     */
    static JScrollPane wrapInScroller( final JComponent comp ) {
        JScrollPane scroller = new JScrollPane( comp );
        // The viewport takes the view's background so the area below the last row matches the
        // table.
        Color border = scroller.getViewport().getView().getBackground();
        scroller.getViewport().setBackground( border );
        // 700 by 140 pixels is only a preferred size; layouts may still resize the pane.
        scroller.setPreferredSize( new Dimension( 700, 140 ) );
        return scroller;
    }

    /**
     * Adds a titled border to a JComponent.
     *
     * @param  jc  component
     * @param  title   border title
     * @return    <code>jc</code>
     */
    static JComponent wrapInBorder( final JComponent jc, final String title ) {
        TitledBorder titledBorder = BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.black), title );
        // The outermost layer is a one-pixel left inset, then the titled line border; any border
        // jc already had stays innermost.
        jc.setBorder( BorderFactory.createCompoundBorder( BorderFactory
                .createCompoundBorder( BorderFactory.createEmptyBorder( 0, 1,
                                                                        0, 0 ),
                                       titledBorder ),
                jc.getBorder() ) );
        return jc;
    }

}
