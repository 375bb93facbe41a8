/*
 * A mask-specific queue browser built on the queue item browser: it adds mask columns and sort
 * criteria, and it adds a toolbar button whose popup sets the status of the selected masks. The
 * four-argument constructor registers the browser with MaskQueueManager. markStatus then reads the
 * selected "Mask Id" cells, turns them into unique ids, updates each mask through QueueManager and
 * fires a mask event. That event comes back to maskPropertyChange in every registered browser,
 * which saves any unsaved OB order and re-queries. buildToolBar must run before setEnabled or the
 * popup, because markButton_ is created there.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.table.TableColumnModel;

import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.MaskStatusListener;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.persistence.dbase.phase2.MaskQueueManager;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

public abstract class DefaultMaskBrowser extends QueueItemsBView implements MaskStatusListener {
   
   	/**
   	 * Header label used to find the mask id column by name; it must match the "Mask Id" label
   	 * given in addDefaultColumns, or getColumnIndex throws IllegalArgumentException.
   	 */
   	private static final String MASK_ID = "Mask Id";
   	/**
   	 * Created only in buildToolBar; setEnabled and PopupListener read it, so both need the toolbar
   	 * to be built first.
   	 */
   	private javax.swing.JButton markButton_;
	/**
	 * Set only by the four-argument constructor, so it stays null when the two-argument
	 * constructor is used.
	 */
	private MaskExecSequence maskExecSequence_;
	/**
	 * removeOBs calls reQueryView on this view, so a browser that removes OBs must be built with
	 * the four-argument constructor.
	 */
	private MaskQueueView mkView_;    
	
	
	/**
	 * Does not register with MaskQueueManager, so mask events never reach maskPropertyChange for
	 * browsers built this way.
	 */
	public DefaultMaskBrowser(Queue newQueue, OBTreeView tree) {
		super(newQueue, tree);
	}
	
	
	public DefaultMaskBrowser(Queue newQueue, OBTreeView tree, MaskExecSequence bView, MaskQueueView mkView) {
		super(newQueue, tree, bView);
		maskExecSequence_ = bView;
		mkView_ = mkView;
		// Registration keeps a reference to this browser in the manager until removeMaskListener
		// is called.
		MaskQueueManager.addMaskListener(this);
	}

	//Mask specific, must attend to remove OBs
	public void removeOBs(long[] selectedOBIDs) {
		// The superclass removes the OBs first; then the same ids are removed from the execution
		// queue, which needs the queue to be a MaskQueue or the cast fails.
		super.removeOBs(selectedOBIDs);
		((MaskQueue) queue).removeExecQueueItems(selectedOBIDs);  		
		// Refreshed only after both removals, so the mask view shows the final state.
		mkView_.reQueryView();
	}
	
	/**
	 * Undoes the registration made by the four-argument constructor; call it when the browser is
	 * discarded so it stops getting events.
	 */
	public void removeMaskListener() {
		MaskQueueManager.removeMaskStatusListener(this);
	}
				
	public void addDefaultColumns()
		throws
			NotBoundException,
			MalformedURLException,
			SQLException,
			RemoteException {
		
		// colPanel_ is static, so this replaces the column panel shared by every QueueItemsBView
		// instance.
		colPanel_ = new DbbPanel("Selected Columns", 7);
		
		String column_name = "type";
		String label_name = "Type";
		// Chunks passed to the engine here become default columns, while the chunks further down
		// only become check boxes in colPanel_.
		engine_.addDefaultColumnsChunk(
			new DbbSqlChunk(ob_table, column_name, label_name));
		
		column_name = "status";
		label_name = "Status";
		engine_.addDefaultColumnsChunk(
			new DbbSqlChunk(ob_table, column_name, label_name));
		
		label_name = "OB Name";
		column_name = "item_name";
		engine_.addDefaultColumnsChunk(
			new DbbSqlChunk(ob_table, column_name, label_name));

		column_name = "mask_status";
		label_name = "Mask Status";
		// The extra class argument gives a type for this column's values; the other typed columns
		// below follow the same pattern.
		engine_.addDefaultColumnsChunk(
			new DbbSqlChunk(masks_table, column_name, label_name, 
			org.renvivel.ohs.dfs.MaskStatusType.class));
		
		column_name = "mask_name";
		label_name = "Mask Name";
		engine_.addDefaultColumnsChunk(
			new DbbSqlChunk(masks_table, column_name, label_name));

		DbbSqlChunk def = new DbbSqlChunk
		(masks_table,"mask_naid", "Naid");
		engine_.addDefaultColumnsChunk(def);
		
		def = new DbbSqlChunk
		(masks_table, "bar_code", "Barcode");
		engine_.addDefaultColumnsChunk(def);

		def = new DbbSqlChunk
		(masks_table,"mask_slot_num", "Slot Num");
		engine_.addDefaultColumnsChunk(def);

		def = new DbbSqlChunk
		(obsblk_masks_table, 
		"adp_index", "Channel");
		engine_.addDefaultColumnsChunk(def);

		label_name = "ProgID";
		column_name = "progid";
		engine_.addDefaultColumnsChunk(
		    new DbbSqlChunk(sr_table, column_name, label_name, 
		    String.class));

		label_name = "PI";
		column_name = "surname_dl";
        engine_.addDefaultColumnsChunk(
    	        new DbbSqlChunk(eu_table, column_name, label_name));
		
		label_name = "RA";
		column_name = "ra";
		engine_.addDefaultColumnsChunk(
		    new DbbSqlChunk(tp_table, column_name, label_name, 
		    org.renvivel.ohs.core.dbb.client.DbaseRA.class));


		label_name = "Dec";
		column_name = "dec";  
		engine_.addDefaultColumnsChunk(
		    new DbbSqlChunk(tp_table, column_name, label_name, 
		    org.renvivel.ohs.core.dbb.client.DbaseDec.class));

		// getMaskId and getSelectedMaskIds find this column through the MASK_ID label, so this
		// label must not change on its own.
		column_name = "mask_id";
		label_name = "Mask Id";
		engine_.addDefaultColumnsChunk(
		    new DbbSqlChunk(masks_table, column_name, label_name));



		
		// From here on, each column is only offered as a check box in the column panel instead of
		// being added to the engine.
		label_name = "Target";
		column_name = "item_name";
		DbbSqlChunk c = new DbbSqlChunk(tp_table, column_name, label_name);
		DbbCheckBox w = new DbbCheckBox(label_name, c);
		QueueItemsBView.colPanel_.addWidget(w);
		
		label_name = "Instrument";
		column_name = "instrument";
		c = new DbbSqlChunk(od_table, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		QueueItemsBView.colPanel_.addWidget(w);
		
		label_name = "UsrP";
		column_name = "userPriority";
		c = new DbbSqlChunk(ob_table, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		QueueItemsBView.colPanel_.addWidget(w);
		
		label_name = "Templ";
		column_name = "item_name";
		c = new DbbSqlChunk(ts_table, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		QueueItemsBView.colPanel_.addWidget(w); 
		
		label_name = "Seeing";
		column_name = "seeing";
		QueueItemsBView.colPanel_.addWidget(
			new DbbCheckBox(
				label_name,
				new DbbSqlChunk(cs_table, column_name, label_name)));
		
		label_name = "SkyTran";
		column_name = "sky_transparency";
		QueueItemsBView.colPanel_.addWidget(
			new DbbCheckBox(
				label_name,
				new DbbSqlChunk(cs_table, column_name, label_name)));
		
		label_name = "Airmass";
		column_name = "airmass";
		QueueItemsBView.colPanel_.addWidget(
			new DbbCheckBox(
				label_name,
				new DbbSqlChunk(cs_table, column_name, label_name)));
		
		label_name = "FLI";
		column_name = "fli";
		QueueItemsBView.colPanel_.addWidget(
			new DbbCheckBox(
				label_name,
				new DbbSqlChunk(cs_table, column_name, label_name)));
		
		label_name = "MoonDis";
		column_name = "moon_distance";
		QueueItemsBView.colPanel_.addWidget(
			new DbbCheckBox(
				label_name,
				new DbbSqlChunk(cs_table, column_name, label_name, 
				org.renvivel.ohs.core.dbb.client.MoonDistance.class)));
		
		label_name = "ExecTime";
		column_name = "execution_time";
		QueueItemsBView.colPanel_.addWidget(
			new DbbCheckBox(
				label_name,
				new DbbSqlChunk(ob_table, column_name, label_name, 
				org.renvivel.ohs.core.dbb.client.DbbExecutionTime.class)));
		
		label_name = "RankClass";
		column_name = "rank_class";
		c = new DbbSqlChunk(sr_table, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		QueueItemsBView.colPanel_.addWidget(w);
		
		label_name = "QC Grade";
		column_name = "obs_grade";
		QueueItemsBView.colPanel_.addWidget(
			new DbbCheckBox(
				label_name,
				new DbbSqlChunk(ob_table, column_name, label_name)));
		
		// The panel is attached only after all its check boxes exist.
		view_.setColumnsPanel(QueueItemsBView.colPanel_, "North");
	}
	
	

	/**
	 * Clicking the button itself does nothing, because MarkMaskStatusAction has an empty
	 * actionPerformed; the status change comes from the popup listener attached to the button.
	 */
	public void buildToolBar() {
		super.buildToolBar();

		MarkMaskStatusAction statusAction = new MarkMaskStatusAction(this);
		markButton_ = toolBar_.add(statusAction);
		MouseListener popupListener = new PopupListener(this);
		markButton_.addMouseListener(popupListener);
	}

	/**
	 * markButton_ is still null until buildToolBar has run, so this must not be called before it.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		markButton_.setEnabled(enabled);
	}
	
	/**
	 * Reads the "Mask Id" cell of every selected row, parses its text to a Long, then converts
	 * each table id into a unique id; for example, selected rows 2 and 5 holding "14" and "9" give
	 * {unique(14), unique(9)}. No selection gives an empty array, and a non-numeric cell throws
	 * NumberFormatException.
	 */
	public Long[] getSelectedMaskIds() {
		
		int[] rows = view_.getSelectedRows();
		ArrayList longVec = new ArrayList();
		int length = rows.length;
		javax.swing.JTable tbl = view_.getTable().getTable();
		TableColumnModel colModel = tbl.getColumnModel();
		int index = colModel.getColumnIndex(MASK_ID);
		for (int i = 0; i < length; i++){
			longVec.add(new Long(view_.getValueAt(rows[i], index).toString()));
		}

		// The second pass maps each table id to the unique id used for Mask objects.
		Long[] maskIdArray = new Long[longVec.size()];
		for(int i = 0; i < maskIdArray.length; i++){
			long temp = ((Long) longVec.get(i)).longValue();
			maskIdArray[i] = new Long(Config.getCfg().tableToUniqueId(temp, Mask.class));
		}

		return maskIdArray;
		
	}
	
	
	public void buildSort() {
		DbbPanel panel = new DbbPanel("Sorting Criteria", 0);
		
		String label_name = "sequence";
		String column_name = "sequence";
		DbbSqlChunk c = new DbbSqlChunk(si_table, column_name, label_name);
		// seqWidget is inherited; unlike the other sort buttons it is built with an extra argument
		// of 1.
		seqWidget = new DbbArrowButton(label_name, c, 1);
		panel.addWidget(seqWidget);
		
		// Fires the sequence button once with a synthetic event, so sorting by sequence is in
		// effect before the user touches the panel.
		seqWidget.actionPerformed(new ActionEvent(this, 0, null));
		
		label_name = "OB ID";
		column_name = "ob_id";
		c = new DbbSqlChunk(ob_table, column_name, label_name);
		DbbArrowButton w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);
		
		label_name = "OB Name";
		column_name = "item_name";
		c = new DbbSqlChunk(ob_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);

		column_name = "mask_status";
		label_name = "Mask Status";
		c = new DbbSqlChunk(masks_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);

		column_name = "mask_name";
		label_name = "Mask Name";
		c = new DbbSqlChunk(masks_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);

		column_name = "mask_slot_num";
		label_name = "Slot Num";
		c = new DbbSqlChunk(masks_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);

		
		column_name = "adp_index";
		label_name = "Channel";
		c = new DbbSqlChunk(obsblk_masks_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);

		label_name = "ProgID";
		column_name = "progid";
		c = new DbbSqlChunk(sr_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);
		
		label_name = "RA";
		column_name = "ra";
		c = new DbbSqlChunk(tp_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);

		label_name = "Dec";
		column_name = "dec";
		c = new DbbSqlChunk(tp_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);

		label_name = "Seeing";
		column_name = "seeing";
		c = new DbbSqlChunk(cs_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);
		
		label_name = "Airmass";
		column_name = "airmass";
		c = new DbbSqlChunk(cs_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);
		
		label_name = "FLI";
		column_name = "fli";
		c = new DbbSqlChunk(cs_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);
		
		label_name = "MoonDis";
		column_name = "moon_distance";
		c = new DbbSqlChunk(cs_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);
		
		label_name = "SkyTran";
		column_name = "sky_transparency";
		c = new DbbSqlChunk(cs_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);
		
		label_name = "RankClass";
		column_name = "rank_class";
		c = new DbbSqlChunk(sr_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);
		
		label_name = "ExecTime";
		column_name = "execution_time";
		c = new DbbSqlChunk(ob_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);
		
		label_name = "RankClass";
		column_name = "rank_class";
		c = new DbbSqlChunk(sr_table, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		panel.addWidget(w);
		
		view_.setSortPanel(panel, "West");
		view_.setSortPanel(panel, "West", true);
	}
	
	
	/**
	 * The queue id and OB id columns are added before addDefaultColumns, so they come first among
	 * the default columns.
	 */
	public void buildColumns()
		throws
			NotBoundException,
			MalformedURLException,
			SQLException,
			RemoteException {
		
		String label_name = "QueueID";
		String column_name = "sch_id";
		engine_.addDefaultColumnsChunk(
			new DbbSqlChunk(si_table, column_name, label_name));
		
		label_name = "OB ID";
		column_name = "ob_id";
		engine_.addDefaultColumnsChunk(
			new DbbSqlChunk(si_table, column_name, label_name));

		addDefaultColumns();

	}

	/**
	 * When the OB order has been changed but not saved, the current order is first written to the
	 * temporary schedule items so the query sees it. The dirty flag is cleared only if that write
	 * succeeds.
	 */
	public void maskPropertyChange(MaskEvent ev) { 
		
		if (isOutOfOrder()) {
		    try {
				// here the sequence has been changed, but not saved
				// to DB yet.
				QueueManager.updateOBsSequences(queue.getAllUniqueOBIds(), queue.getId(), DbaseHandlerQueue.TMP_SCHEDULE_ITEMS); 
				setOrderDirtyFlag(false);
			    } catch (ObjectIOException e) {
				String message = "Error: "+e.getMessage();
				// On failure the error is shown and the flag stays set, but the query below still
				// runs.
				JOptionPane.showMessageDialog(null, message, "ERROR", JOptionPane.ERROR_MESSAGE);
			    }
		    }
			// Runs for every mask event, whether or not a save was needed.
			startQuery();
	}
	
	/**
	 * Converts the table id in the given row's "Mask Id" cell to a unique Mask id. Unlike
	 * getSelectedMaskIds, it casts the cell to String, so a cell of another type throws
	 * ClassCastException.
	 */
	public long getMaskId(final int row) {
		javax.swing.JTable tbl = view_.getTable().getTable();
		TableColumnModel colModel = tbl.getColumnModel();
		int index = colModel.getColumnIndex(MASK_ID);
		Long value = new Long((String) view_.getValueAt(row, index));

		return Config.getCfg().tableToUniqueId(value.longValue(), Mask.class);
	}

	/**
	 * @param statusIndex index into the editable mask statuses
	 */
	public void markStatus(int statusIndex) {
		// statusIndex arrives as the position of the chosen item in the popup, which lists the
		// display statuses, so that list must line up with getEditableMaskStatuses.
		Long[] maskIds = getSelectedMaskIds();
		String[] updateStrings = Mask.getEditableMaskStatuses();
		try {
			// An ObjectIOException ends the loop, so masks after the failing one keep their old
			// status.
			for(int j = 0; j < maskIds.length; j++)
					QueueManager.updateMaskStatus(maskIds[j], updateStrings[statusIndex]);
			} catch (ObjectIOException e) {
				ErrorMessages.announceIOError(null, e);
			}
		// Fired even after an error or with no selection, so every registered browser, this one
		// included, re-queries.
		MaskQueueManager.fireMaskPropertyChange(new MaskEvent("MaskStatus", updateStrings[statusIndex]));
	}

    /**
     * Provides only the "Mask Status" label for the toolbar button; actionPerformed is empty.
     */
    public static class MarkMaskStatusAction extends AbstractAction {
      	
       	private final DefaultMaskBrowser browser;
       	
        public MarkMaskStatusAction(DefaultMaskBrowser browser) {
            super("Mask Status");
            this.browser = browser;
        }

        public void actionPerformed(ActionEvent ev) {
        }        
        
    }
    
	/**
	 * Creates a new popup of editable mask statuses on each press on the mark button and applies
	 * the one that is confirmed.
	 */
	public static class PopupListener extends MouseAdapter {
		
		javax.swing.JPopupMenu popup; 
		final DefaultMaskBrowser browser;

		public PopupListener(DefaultMaskBrowser browser) {
			this.browser = browser;
		}
		
		public void mousePressed(MouseEvent e) {
			// A disabled button shows no popup, so setEnabled(false) also blocks status changes.
			if (!browser.markButton_.isEnabled()) {
				return;	
			}
			
			if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				createPopupMenu();
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		private void createPopupMenu(){
			// Rebuilt on every press, so each press creates new menu items and listeners.
			popup = new javax.swing.JPopupMenu();
			
			String[] displayed = Mask.getEditableMaskDisplayStatuses();

			for (int i = 0; i < displayed.length; i++) {
				// Final copies of the index and label let the anonymous listener use them after
				// the loop moves on.
				final int j = i;
				final String s = displayed[i];
				
				javax.swing.JMenuItem crrItem = new javax.swing.JMenuItem(displayed[i]);
				popup.add(crrItem);
				crrItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Asks for confirmation using the display label; only confirming calls
						// markStatus with the item's index.
						int option = JOptionPane.showConfirmDialog(browser, new Object[]{
							"Are you sure you want to change ", " status for mask(s) to "+s
						}, "Change mask status ?", JOptionPane.OK_CANCEL_OPTION);
						switch (option) {
							case JOptionPane.CLOSED_OPTION :
								return;							
							case JOptionPane.CANCEL_OPTION :
								return;
							// Any result other than closed or cancel, that is OK, applies the
							// status.
							default :
							    browser.markStatus(j);

						}
					}
				});
			}
		}
	}
    
    
}
