/*
 * Drag and drop of frame files for a table backed by FrameTableModel. Export collects the files of
 * the table's selected rows, and import turns dropped files into frames and appends them to the
 * model's frame list. Both methods accept the table itself or a scroll pane around it, so drops
 * onto a pane's empty area still reach the table.
 */
package org.renvivel.cpl.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.renvivel.cpl.AssociationUtils;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameList;
import org.renvivel.dfs.datatransfer.FileListTransferHandler;

/**
 * TransferHandler able to handle file list drag-n-drop
 * in the context of a {@link FrameTableModel}.
 */
public class FrameTableModelTransferHandler extends FileListTransferHandler {

    protected List exportFileList( JComponent jc ) {
        JTable table = null;
        List flist = null;
        flist = new ArrayList();
        // A scroll pane is swapped for its viewport's view, so the table checks below see the
        // wrapped table.
        if ( jc instanceof JScrollPane ) {
            Component comp =
                ((JScrollPane) jc ).getViewport().getView();
            if ( comp != null && comp instanceof JTable ) {
                jc = (JComponent) comp;
            }
        }
        if ( jc instanceof JTable ) {
            table = (JTable) jc;
            if ( table.getModel() instanceof FrameTableModel ) {
                FrameTableModel itable =
                    (FrameTableModel) table.getModel();
                // The selected row indices go straight to getFrame, so an empty selection exports
                // an empty list.
                int[] rows = table.getSelectedRows();
                flist = new ArrayList();
                for ( int irow = 0; irow < rows.length; irow++ ) {
                    Frame frame = itable.getFrame( rows[ irow ] );
                    flist.add( frame.getFile() );
                }
                return flist;
            }
        }
        // Any other component exports an empty list.
        return flist;
    }

    protected void importFileList( JComponent jcomp, List flist ) {
        JTable table1;
        if ( jcomp instanceof JScrollPane ) {
            Component comp =
                ( (JScrollPane) jcomp ).getViewport().getView();
            if ( comp != null && comp instanceof JTable ) {
                jcomp = (JComponent) comp;
            }
        }
        if ( jcomp instanceof JTable ) {
            table1 = (JTable) jcomp;
            if ( table1.getModel() instanceof FrameTableModel ) {
                FrameTableModel itable =
                    (FrameTableModel) table1.getModel();
                FrameList frames = itable.getFrames();
                frames.addAll( AssociationUtils.classifyFrames( flist ) );
                // The model must fire a change after the list grows, or the table keeps its old
                // row count.
                itable.fireTableDataChanged();
            }
        }
    }


}
