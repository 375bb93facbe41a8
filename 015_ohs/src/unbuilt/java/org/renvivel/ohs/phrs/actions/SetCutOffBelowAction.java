/*
 * When the user has picked a run row in the table and one value in each of four selection lists,
 * this code runs two status updates split at that run's rank and then marks the split in the
 * refreshed table with a "- Cutoff -" row. actionPerformedImpl checks the selection, registers the
 * action as a query-terminated listener, and calls checkValues and then execAction. It then stores
 * the run in prop_ and starts a requery. When the requery ends, queryTerminatedAction reads prop_,
 * inserts the marker below the run's row and unregisters the listener, so prop_ must be set before
 * the requery is started.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.DBdataHelper;

/**
 * Action to set the CUTOFF limit for grading
 *   
 */
public class SetCutOffBelowAction 
			extends ActionSuperclass
			implements DbbQueryTerminatedListener {
	private JFrame parentFrame_;
	protected DbbView view_;
	int period_;
	DbbPanel rowPanel_;
	private static Category stdlog_ = 
		  Category.getInstance(SetCutOffBelowAction.class);
	DbbSelectionList telCodeW_;
	DbbSelectionList panelW_;
	DbbSelectionList opcSubpanelW_;
	DbbSelectionList obsModeW_;
	ObsRun prop_;

	public SetCutOffBelowAction(JFrame parentFrame, DbbView dbbView, 
	                                String name, DbbSelectionList telCodeW, 
		                            DbbSelectionList panelW, DbbSelectionList opcSubpanelW,
		                            DbbSelectionList obsModeW) {
		super(parentFrame, name);

		parentFrame_ = parentFrame;
		view_ = dbbView;
		
		telCodeW_  = telCodeW;
		panelW_    = panelW;
		opcSubpanelW_ = opcSubpanelW;
		obsModeW_  = obsModeW;
	}

	public void actionPerformedImpl(ActionEvent evt) 
	{
		int selectedRows[] = view_.getSelectedRows();
		
		// Rejects a null or empty selection, or a first index above getRows; only the first
		// selected row is used after this.
		if (selectedRows == null || selectedRows.length == 0 || 
		    selectedRows[0] > view_.getRows() ) {
			JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
			return;
		}
		
		final String columnLabel = "RunidHide";
		
		// The run id is read from the "RunidHide" column, and -1 means that column is not in the
		// table.
		int columnIdx = view_.getTable().getColIdFromName(columnLabel);
		if (columnIdx == -1) {
			JOptionPane.showMessageDialog(parentFrame_,
						  "Selected Colums-Run box " +
						  "\n must be selected for this operation");
			return;
		}
		
		PhrsObjectManager objectManager = PhrsObjectManager.getObjectManager();
		long id = -1;
		Object value = null;
		Cursor cursor = parentFrame_.getCursor();
		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// The listener is registered before any work is done and removed again on the else and
			// catch paths, so it stays registered only when sqlStartAction is reached;
			// queryTerminatedAction then removes it itself.
			view_.addQueryTerminatedListener(this);
			// The cast assumes the cell holds an Integer; any other type throws and is handled by
			// the catch below.
			id = ((Integer) view_.getValueAt(selectedRows[0], columnIdx)).longValue();
			stdlog_.debug(" id " + id);
			if (this.checkValues()) {
				ObsRun prop = (ObsRun)objectManager.getBusObjNoRecursive(id, ObsRun.class);
				execAction(prop);
				
				// prop_ is set only after execAction returns, and queryTerminatedAction reads it
				// to find the row for the marker.
				prop_=prop;
				view_.sqlStartAction(new DbbQueryStarted(this));
			} else {
				view_.removeQueryTerminatedListener(this);
			}
		} catch (Exception e) {
			view_.removeQueryTerminatedListener(this);
			stdlog_.error("Error found; removed myself as listener of table update ", e);
			JOptionPane.showMessageDialog(parentFrame_, "Error Message: " + e.getMessage());
		} finally {
			parentFrame_.setCursor(cursor);
		}
		return;
	}

	/**
	 * Each list must be non-empty and have at most one selected object. Because every later test
	 * is guarded by goOn, only the first failure's message is shown.
	 */
	private boolean checkValues() {
		Object value = null;
		boolean goOn = true;
		String message = null;
		if (telCodeW_.isEmpty() || panelW_.isEmpty() ||
			opcSubpanelW_.isEmpty() || obsModeW_.isEmpty()) {
		    message ="Telescope, panel, opcsubpanel and Mode must be all selected";
			goOn =false;
		}
		Object[] values = telCodeW_.getSelectedDataObjects();
		if (goOn && values.length > 1) {
			message = "Telescope field has more than one value selected";
			goOn =false;
		}
		values = panelW_.getSelectedDataObjects();
		if (goOn && values.length > 1) {
			message = "Panel field has more than one value selected";
			goOn =false;
		}
		values = opcSubpanelW_.getSelectedDataObjects();
		if (goOn && values.length > 1) {
			message = "OpcSubpanel field has more than one value selected";
			goOn =false;
		}
		values = obsModeW_.getSelectedDataObjects();
		if (goOn && values.length > 1) {
			message = "Mode field has more than one value selected";
			goOn =false;
		}

		if (! goOn) {
			JOptionPane.showMessageDialog(parentFrame_, message);
		}
		return goOn;
	}

  public void queryTerminatedAction(DbbQueryTerminated dbbQueryTerminated) {
  	stdlog_.debug("queryTerminatedAction start");
	try {
		Object defColObj =null;
		long prevId = 0;
		// Converts the run's unique id to the table id so it can be compared with the RunidHide
		// values.
		long propId = Config.getCfg().uniqueToTableId(prop_.getId());
		int rows = view_.getRows();
		int cols = view_.getTable().getColumns();
		// The marker row has the label in its first cell and null in every other cell.
		Object[] row = new Object[cols];
		row[0] = "- Cutoff -";
		for (int ii=1; ii< cols;ii++) {row[ii]=null;}
		for (int ii=0; ii< rows; ii++) {
			stdlog_.debug(ii + " index cols ");
			long propIdx = 
				((Integer) view_.getValueAt(ii, "RunidHide")).longValue();
			stdlog_.debug(propIdx + " current ObsRun "+ propId);
			// Only the first matching row gets a marker; if no row matches, nothing is inserted.
			if (propIdx == propId) {
				this.insertRow(row,ii);
				break;
			}
		}
	} catch (Exception e) {
		stdlog_.error("Error in query terminated action",e);

	} finally {
		view_.removeQueryTerminatedListener(this);
	}
	
	return;
  }
  
	protected void insertRow(Object[] row, int index) {
		// Inserts one place after the run so the marker sits directly below it; a match at row 4
		// puts the marker at row 5.
		view_.getTable().insertRow(row,index + 1);
	}
				 
	protected void execAction(ObsRun po) throws ObjectIOException, ObjectNotFoundException {
		Object value=null;
		String telCode = null;
		String panel = null;
		int subpanel = -1;
		String obsMode =null;
		int rank = po.getRank();
		telCode = ((String) telCodeW_.get());
		panel = ((String) panelW_.get());
		stdlog_.debug(" OPC SUBPANEL "+ opcSubpanelW_.get() );
		// Unlike the other three lists, the subpanel is taken as the first selected data object
		// cast to Integer, which needs at least one selection.
		subpanel = (int) ((Integer)  opcSubpanelW_.getSelectedDataObjects()[0]).intValue();
		obsMode = ((String)  obsModeW_.get() );
		StringBuffer sb = new StringBuffer();
		// The "+" update uses "<" and the "-" update uses ">=" against the same rank, so each rank
		// falls on exactly one side of the split.
		sb.append(  Phase1SelectStmt.updateStatusRun("+", telCode, panel, subpanel, "<", rank,obsMode));
		sb.append(" \n ");
		sb.append(  Phase1SelectStmt.updateStatusRun("-", telCode, panel, subpanel, ">= ", rank,obsMode));
		sb.append(" \n ");
        
        
		stdlog_.debug(sb.toString());
		// Both statements, separated by newlines, are sent in a single execUpdate call.
		DBdataHelper.execUpdate(sb.toString());
	}


 }
