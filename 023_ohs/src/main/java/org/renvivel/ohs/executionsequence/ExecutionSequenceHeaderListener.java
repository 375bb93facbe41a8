/*
 * Handles mouse events on the execution sequence table header. A click sorts the model by the
 * clicked column and then, off the event thread, hands the new OB id order to Phase2Service. A
 * press followed by a release saves the table configuration if a column was resized or dragged.
 * Both setters must be called before the first click, since mouseClicked uses the interactor and
 * the service. The GUI is locked when a click starts and is released either right away on a click
 * outside any column or when the background update ends.
 */
package org.renvivel.ohs.executionsequence;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.SwingWorker;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.renvivel.ohs.core.dbb.gui.SortButtonRenderer;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;

/**
 * Mouse listener for the execution sequence table header.
 * 
 */
public class ExecutionSequenceHeaderListener implements MouseListener {
    
    /**
     * Interactor of the execution sequence.
     */
    private ExecutionSequenceInteractor interactor;
    
    /**
     * Column the header reported as being resized at the last press; mouseReleased reads it to
     * decide whether to save.
     */
    private TableColumn columnJustResized = null;
    
    /**
     * Column the header reported as being dragged at the last press; null when that press started
     * no drag.
     */
    private TableColumn columnJustDragged = null;

    /**
     * Phase2 Service
     */
    private Phase2Service phase2Service;
    
    /**
     * Set the interactor.
     * @param interactor Interactor of the execution sequence
     */
    public void setInteractor(ExecutionSequenceInteractor interactor) {
        this.interactor = interactor;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // lock the gui
        interactor.lockGUI();
        
        // get the table header
        final JTableHeader tableHeader = (JTableHeader) e.getSource();
        final ExecutionSequenceTable table = (ExecutionSequenceTable) tableHeader.getTable();

        // get the column
        Point point = e.getPoint();
        // columnAtPoint returns -1 for a click past the last column, so the lock taken above is
        // released and nothing is sorted.
        int column = table.columnAtPoint(point);
        if (column < 0) {
            interactor.releaseGUI();
            return;
        }
        String colName = tableHeader.getTable().getColumnName(column);
        // turn on the sorted bit
        final SortButtonRenderer renderer = (SortButtonRenderer) table
                .getHeaderRenderer();
        renderer.setPressedColumn(colName, column);
        renderer.setSelectedColumn(colName, column);
        boolean isAscending = false;
        // renderer state 2 means ascending sort
        if (2 == renderer.getState(colName, column)) {
            isAscending = true;
        }
        // The view column index is passed on as is; sortByColumn converts it to the model index.
        interactor.sortByColumn(column, isAscending);
        tableHeader.repaint();
        // The ids are read on the event thread after sorting, so the worker sends the new order
        // without touching the Swing model.
        final Vector<Integer> allObIds = interactor.getAllOBIds();
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>(){
			@Override
			protected Void doInBackground() throws Exception {
				phase2Service.updateExecOBsSequences(allObIds);
				return null;
			}
        	@Override
        	protected void done() {
        		try{
        			get();
        		}catch(Exception e){
        			// The return inside catch still runs the finally block, so the GUI is released
        			// after both success and failure.
        			interactor.showErrorMessageWithStackTrace("Error sorting rows", e);
        			return;
        		}
        		finally{
        			interactor.releaseGUI();
        		}
        	}
        };
        worker.execute();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseExited(MouseEvent e) {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void mousePressed(MouseEvent e) {
        JTableHeader tableHeader = (JTableHeader) e.getSource();
        columnJustResized = tableHeader.getResizingColumn();
        columnJustDragged = tableHeader.getDraggedColumn();
    }
    
    /**
     * {@inheritDoc}
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        JTableHeader tableHeader = (JTableHeader) e.getSource();
        ExecutionSequenceTable table = (ExecutionSequenceTable) tableHeader
                .getTable();
        // Only a press that began a resize or a drag leads to a save; a plain click does not.
        if (columnJustResized != null || columnJustDragged != null) {
            table.saveConfiguration();
        }
        
        // turn off the sorted bit
        SortButtonRenderer renderer = (SortButtonRenderer) table
                .getHeaderRenderer();
        // Clears the pressed highlight set in mouseClicked; the selected column, and so the sort
        // indicator, stays.
        renderer.setPressedColumn("", -1); // clear
        tableHeader.repaint();
    }
    
    /**
     * Sets the Phase2Service
     * @param phase2Service
     */
    public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}
}
