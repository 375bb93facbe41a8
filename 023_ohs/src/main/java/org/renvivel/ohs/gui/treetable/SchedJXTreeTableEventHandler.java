/*
 * Routes mouse, key, selection and focus events from a SchedJXTreeTable to the interactor. Mouse
 * presses, releases and clicks all go through handleMouseEvent, which opens the context menu on a
 * popup trigger and starts a double-click edit on the release of a second click. Key releases,
 * selection changes and focus gains refresh the interactor's trigger actions, and selection
 * changes also refresh the edit and readme windows.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;

public class SchedJXTreeTableEventHandler implements MouseListener, KeyListener, ListSelectionListener, FocusListener{
	private SchedJXTreeTableInteractor interactor;
	 
	 public SchedJXTreeTableEventHandler(SchedJXTreeTableInteractor interactor){
		 this.interactor=interactor;
	 }
	 
	public void mouseClicked(MouseEvent e) {
		
	 handleMouseEvent(e);
	}

	/**
	 * Popup triggers arrive on mouse press on some platforms and on release on others, which is
	 * why all three mouse methods call this method.
	 */
	public void handleMouseEvent(MouseEvent e) {
		if (e.getSource() instanceof SchedJXTreeTable) {
			SchedJXTreeTable treeTable = (SchedJXTreeTable) e.getSource();
			Point p = e.getPoint();

			int clickRow = treeTable.rowAtPoint(p);
			// A click below the last row returns here and also skips the focus request at the end.
			if (clickRow < 0) {
				return;
			}
			int[] rows = treeTable.getSelectedRows();
			if (e.isPopupTrigger()) {
				// The rows saved in processMouseEvent are brought back before checking whether the
				// clicked row is among them; if it is not, the interactor is told to select the
				// clicked row.
				treeTable.restoreSelection();
				rows = treeTable.getSelectedRows();
				boolean clickedInsideSelection = false;
				for (int r : rows) {
					if (clickRow == r) {
						clickedInsideSelection = true;
						break;
					}
				}
				if (clickedInsideSelection == false) {
					interactor.forceRowSelection(clickRow);
				}

				interactor.openContextMenu(interactor.getSelectedNodes(), e);
			} else if (e.getClickCount() == 2 && e.getID() == MouseEvent.MOUSE_RELEASED) {
				interactor.doubleClickEdit();
			}
		}

		// Ensure that the table receives the focus
		((Component) e.getSource()).requestFocusInWindow();
	}

	public void mouseEntered(MouseEvent e) {
		
	}

	public void mouseExited(MouseEvent e) {
		
	}

	public void mousePressed(MouseEvent e) {
		handleMouseEvent(e);
		
	}

	public void mouseReleased(MouseEvent e) {
		
		handleMouseEvent(e);
	}

	
	/*
	 * KEY EVENT 
	 */
	
	
	public void keyPressed(KeyEvent e) {
		// '+' and '-' are matched by the typed character, so any key that produces them works;
		// Escape is matched by key code and clears the clipboard only after a cut.
		Character ch=e.getKeyChar();
		if (ch.equals('+')) { 
			interactor.expandCurrentRow();
	      }
	    else if (ch.equals('-')) {
	      interactor.collapseCurrentRow();
	    }else if(e.getKeyCode()==KeyEvent.VK_ESCAPE && interactor.isClipboardCut()) {
    	   interactor.clearClipboard();
    	}
		
	}

	public void keyReleased(KeyEvent e) {
	 //handle key released event as for others
	handleEvent(e);
	}

	public void keyTyped(KeyEvent e) {
		
	}

	
	/*
	 * HANDLE USER INPUT
	 */
	 private void handleEvent(EventObject e){
		 
		
		// refresh actions 
		interactor.refreshTriggerActions();
	 }

	public void valueChanged(ListSelectionEvent e) {
		
		handleEvent(e);
	
		interactor.refreshEditOBWindow();
		interactor.refreshReadmeWindow();
		
	}

	public void focusGained(FocusEvent e) {
		
		handleEvent(e);
		
	}

	public void focusLost(FocusEvent e) {
		
	}

	
	
	
}
