/*
 * Shows the observation blocks of a queue, joined with their masks, as a sortable table, and lets
 * the user change the status of the masks on the selected rows. The four-argument constructor
 * registers the browser with DBUtil as a mask listener. Each status written by markStatus is then
 * fired as an event that comes back to maskPropertyChange. That method first saves any pending
 * reorder of the queue and then reruns the query. The mark button made in buildToolBar carries a
 * popup menu whose items call markStatus after a confirmation. getMaskId reads mask ids back from
 * a fixed table column.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.renvivel.ohs.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dbb.client.DbaseDec;
import org.renvivel.ohs.dbb.client.DbaseRA;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.MoonDistance;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.MaskStatusListener;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;
import org.renvivel.ohs.phase2.apps.ot.util.DBUtil;
import org.renvivel.ohs.utilities.ObjectIOException;

public abstract class DefaultMaskBrowser extends QueueItemsBView implements MaskStatusListener {
    /**
     * Index of the "Mask Id" column. buildColumns adds QueueID and OB ID as columns 0 and 1, and
     * addDefaultColumns then adds thirteen more before "Mask Id", so that column lands at index
     * 15; adding, removing or reordering default columns ahead of it must change this value.
     */
    private static final int MASK_ID_COLUMN = 15;
    private MaskExecSequence maskExecSequence_;
    private JButton markButton_;
    /**
     * Mask queue view that removeOBs requeries. Only the four-argument constructor sets it, so
     * removeOBs needs a browser built that way.
     */
    private MaskQueueView mkView_;
/**
 *
 */
public DefaultMaskBrowser(Queue queue, OBTreeView view) {
	// This constructor neither registers for mask events nor sets mkView_, so such a browser does
	// not requery on mask status changes.
	super(queue, view);

}
/**
 *
 */
public DefaultMaskBrowser(Queue queue, OBTreeView view, 
						  MaskExecSequence maskExecSequence,
						  MaskQueueView maskQueueView) 
{
	// The constructor must register the listener, so every later mask event from DBUtil reaches
	// maskPropertyChange; removeMaskListener undoes this.
	super(queue, view, maskExecSequence);

	maskExecSequence_= maskExecSequence;
	mkView_ = maskQueueView;
	// register for mask property change events
	DBUtil.addMaskListener(this);
}

/**
 * Removes the blocks in three steps: from the base view, then from the mask queue's execution
 * entries, then by refreshing the mask view. The cast requires the queue to be a MaskQueue.
 */
public void removeOBs(long[] obIds)
{
	super.removeOBs(obIds);
	// Re-compute observability data
	((MaskQueue)queue).removeExecQueueItems(obIds);
	mkView_.reQueryView();
}

/**
 * Call this when the browser goes away. Otherwise DBUtil keeps it as a listener, and it keeps
 * requerying on every mask event.
 */
public void removeMaskListener()
{
    DBUtil.removeMaskStatusListener(this);
}

/**
 * Default columns go straight to the query engine and are always shown. The later columns only
 * become checkboxes in colPanel_, which is placed at the north of the view.
 */
public void addDefaultColumns() throws
                     NotBoundException,
                     MalformedURLException,
                     SQLException,
                     RemoteException {


	colPanel_ = new DbbPanel("Selected Columns",7);
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, "type", "Type"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, "status", "Status"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, "item_name", "OB Name"));
	// The extra class argument gives the value type used for this column, as it does for ProgID,
	// RA, Dec, MoonDis and ExecTime.
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(masks_table, "mask_status", "Mask Status",MaskStatusType.class));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(masks_table, "mask_name", "Mask Name"));
	DbbSqlChunk chunk =
		new DbbSqlChunk(masks_table, "mask_naid", "Naid");
	engine_.addDefaultColumnsChunk(chunk);
	chunk =
		new DbbSqlChunk(masks_table, "bar_code", "Barcode");
	engine_.addDefaultColumnsChunk(chunk);
    chunk =
		new DbbSqlChunk(masks_table, "mask_slot_num", "Slot Num");
	engine_.addDefaultColumnsChunk(chunk);
    chunk =
		new DbbSqlChunk(obsblk_masks_table, "adp_index", "Channel");
	engine_.addDefaultColumnsChunk(chunk);
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(sr_table, "progid", "ProgID",String.class));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(eu_table, "surname_dl", "PI"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(tp_table, "ra", "RA",DbaseRA.class));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(tp_table, "dec", "Dec",DbaseDec.class));
	// the id column is used to interact to the database to fire database
        // mask updates
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(masks_table,"mask_id", "Mask Id"));
	// the none-default columns
	//----------------------------
	String columnName = "Target";
	// From here on, each chunk is wrapped in a DbbCheckBox and added to the columns panel instead
	// of to the engine, so these columns are left for the user to choose.
	chunk = new DbbSqlChunk(tp_table, "item_name", columnName);
	DbbCheckBox cb = new DbbCheckBox(columnName, chunk);
	colPanel_.addWidget(cb);

	columnName = "Instrument";
	chunk = new DbbSqlChunk(od_table, "instrument", columnName);
	cb = new DbbCheckBox(columnName, chunk);
	colPanel_.addWidget(cb);

	columnName = "UsrP";

	chunk = new DbbSqlChunk(ob_table, "userPriority", columnName);
	cb = new DbbCheckBox(columnName, chunk);
	colPanel_.addWidget(cb);

	columnName = "Templ";
	chunk = new DbbSqlChunk(ts_table, "item_name", columnName);
	cb = new DbbCheckBox(columnName, chunk);
	colPanel_.addWidget(cb);

	columnName = "Seeing";
	cb = new DbbCheckBox(columnName,
	                     new DbbSqlChunk(cs_table, "seeing", columnName));
	colPanel_.addWidget(cb);


	columnName = "SkyTran";
	cb = new DbbCheckBox(columnName,
	                     new DbbSqlChunk(cs_table, "sky_transparency", columnName));
	colPanel_.addWidget(cb);


	columnName = "Airmass";
	cb = new DbbCheckBox(columnName,
	                     new DbbSqlChunk(cs_table, "airmass", columnName));
	colPanel_.addWidget(cb);


	columnName = "FLI";
	cb = new DbbCheckBox(columnName,
	                     new DbbSqlChunk(cs_table, "fli", columnName));
	colPanel_.addWidget(cb);


	columnName = "MoonDis";
	cb = new DbbCheckBox(columnName,
	                     new DbbSqlChunk(cs_table, "moon_distance", columnName,
	                     MoonDistance.class));
	colPanel_.addWidget(cb);


	columnName = "ExecTime";
	cb = new DbbCheckBox(columnName,
	                     new DbbSqlChunk(ob_table, "execution_time", columnName,
	                     DbbExecutionTime.class));
	colPanel_.addWidget(cb);

	columnName = "RankClass";
	chunk = new DbbSqlChunk(sr_table, "rank_class", columnName);
	cb = new DbbCheckBox(columnName, chunk);
	colPanel_.addWidget(cb);
	
	columnName = "QC Grade";
	cb = new DbbCheckBox(columnName,
	                     new DbbSqlChunk(ob_table, "obs_grade", columnName));
	colPanel_.addWidget(cb);
	
	view_.setColumnsPanel(colPanel_, "North");
}
/**
 * Must run before setEnabled, which uses markButton_. Both the toolbar action and the popup
 * listener hold this browser.
 */
public void buildToolBar()
{
	super.buildToolBar();
	// add the mark button
	markButton_ = toolBar_.add(new MarkMaskStatusAction(this));
	// add the popup listener to the mark button
	PopupListener popupListener = new PopupListener(this);
	markButton_.addMouseListener(popupListener);
}
/**
 * Disabling the mark button also stops the popup, because PopupListener returns early while the
 * button is disabled.
 */
public void setEnabled(boolean b)
{
	super.setEnabled(b);
	markButton_.setEnabled(b);
}

/**
 * Builds the sort panel with the queue sequence as the first criterion, followed by per-column
 * arrow buttons, and places it on the west side of the view.
 */
public void buildSort()
{
	DbbPanel sortPanel = new DbbPanel("Sorting Criteria", BoxLayout.X_AXIS);
	String columnName = "sequence";
	DbbSqlChunk chunk = new DbbSqlChunk(si_table, "sequence", columnName);
	seqWidget = new DbbArrowButton(columnName, chunk, 1);
	sortPanel.addWidget(seqWidget);
	//
	// Have to force the action on the seqWidget to set things right
	// In particular the sort direction has to be obtained from the
	// DbbArrowButton to decide which order to read from the
	// data base.
	//
	seqWidget.actionPerformed(new ActionEvent(this, 0, null));
	// Only seqWidget is fired at build time. The other arrow buttons take effect only when the
	// user clicks them.
	String arrowName = "OB ID";
	chunk = new DbbSqlChunk(ob_table,  "ob_id", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "OB Name";
	chunk = new DbbSqlChunk(ob_table, "item_name", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "Mask Status";
	chunk = new DbbSqlChunk(masks_table, "mask_status", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "Mask Name";
	chunk = new DbbSqlChunk(masks_table, "mask_name", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "Slot Num";
	chunk = new DbbSqlChunk(masks_table, "mask_slot_num", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "Channel";
	chunk = new DbbSqlChunk(obsblk_masks_table, "adp_index", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "ProgID";
	chunk = new DbbSqlChunk(sr_table, "progid", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "RA";
	chunk = new DbbSqlChunk(tp_table, "ra", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "Dec";
	chunk = new DbbSqlChunk(tp_table, "dec", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "Seeing";
	chunk = new DbbSqlChunk(cs_table, "seeing", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "Airmass";
	chunk = new DbbSqlChunk(cs_table, "airmass", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "FLI";
	chunk = new DbbSqlChunk(cs_table, "fli", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "MoonDis";
	chunk = new DbbSqlChunk(cs_table, "moon_distance", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "SkyTran";
	chunk = new DbbSqlChunk(cs_table, "sky_transparency", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "RankClass";
	chunk = new DbbSqlChunk(sr_table, "rank_class", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "ExecTime";
	chunk = new DbbSqlChunk(ob_table, "execution_time", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

	arrowName = "RankClass";
	chunk = new DbbSqlChunk(sr_table, "rank_class", arrowName);
	sortPanel.addWidget(new DbbArrowButton(arrowName, chunk));

    view_.setSortPanel(sortPanel, "West");
    view_.setSortPanel(sortPanel, "West", true);
}
/**
 * The order matters: QueueID and OB ID must come before addDefaultColumns to keep "Mask Id" at
 * MASK_ID_COLUMN.
 */
public void buildColumns() throws
                     NotBoundException,
                     MalformedURLException,
                     SQLException,
                     RemoteException
{
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(si_table,"sch_id", "QueueID"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(si_table,"ob_id", "OB ID"));
	
    addDefaultColumns();
}

    /**
     * Runs for every mask event fired through DBUtil, including the one fired by markStatus in
     * this browser and in any other registered browser.
     */
    public void maskPropertyChange(MaskEvent mk)
    {
            // if ordering is dirty save to DB
            if (this.isOutOfOrder())
            {
                // update sequence numbers as ordering was dirty
                try
                {
                    System.out.println("Queue Length " + queue.getAllUniqueOBIds().length);
                    // Writes the current order of all unique OB ids as sequences for this queue
                    // into the temporary schedule items table. If this throws, the dirty flag
                    // stays set and the error is shown in a dialog.
                    QueueManager.updateOBsSequences(queue.getAllUniqueOBIds(), queue.getId(), DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
                    this.setOrderDirtyFlag(false);
                }
                catch (ObjectIOException e)
                {
                    JOptionPane.showMessageDialog(null, "Error: " + e.getMessage(),"ERROR", JOptionPane.ERROR_MESSAGE);
                }
            }
            
            // The query reruns whether or not a reorder was saved, so the table shows the new mask
            // statuses.
            this.startQuery();
    }

/**
 * This method gets the MaskID from cell row
 */
public long getMaskId(int row)
{
	// The cell must hold a numeric string. A non-numeric value makes the Long constructor throw
	// NumberFormatException. The table id is then turned into a unique Mask id.
	Long maskId = new Long((String)view_.getValueAt(row, MASK_ID_COLUMN));
	return Config.getCfg().tableToUniqueId(maskId,Mask.class);
}


/**
 * Return an array of the unique mask id's corresponding to
 * the rows selected, in the order of the selected rows.
 */
public long[] getSelectedMaskIds()
{
	// Several selected rows can refer to the same mask. For example, rows 2, 5 and 7 holding mask
	// ids 10, 10 and 11 give two ids, for 10 and 11, kept in the order they were first seen.
	Vector selectedMaskIds = new Vector();
	int rows[] = getSelectedRows();
	for(int i=0; i< rows.length; i++)
	{
		Long maskId = new Long(getMaskId(rows[i]));
		if(!selectedMaskIds.contains(maskId))
		{
			selectedMaskIds.addElement(maskId);
		}
	}

	long uniqueMaskIds[] = new long[selectedMaskIds.size()];
	for(int i=0; i<selectedMaskIds.size(); i++)
	{
		uniqueMaskIds[i] = ((Long)selectedMaskIds.elementAt(i)).longValue();
	}
	return uniqueMaskIds;
}

/**
 * statusIndex indexes getEditableMaskStatuses. The popup takes its index from
 * getEditableMaskDisplayStatuses, so both arrays must list the same statuses in the same order.
 */
public void markStatus(int statusIndex) 
{
	long maskIds[] = getSelectedMaskIds();
	String editableStatuses[] = Mask.getEditableMaskStatuses();
    // let's assume that all masks are in DB
	try
	{
		for(int i=0; i < maskIds.length; i++)
		{
			QueueManager.updateMaskStatus(maskIds[i], editableStatuses[statusIndex]);
		}
	}
	catch(ObjectIOException e)
	{}
	// A single event is fired for the whole selection, carrying the new status. Listeners,
	// including this browser, then requery once.
	DBUtil.fireMaskPropertyChange(
                new MaskEvent("MaskStatus",
                    editableStatuses[statusIndex]));
}


/**
 * Opens the status menu when the mark button is pressed. A new menu is built on each press, so the
 * list of statuses is read again each time.
 */
public static class PopupListener extends MouseAdapter
{
	JPopupMenu popup;
	final DefaultMaskBrowser browser;

	public PopupListener(DefaultMaskBrowser browser)
	{
		this.browser= browser;
	}
	public void mousePressed(MouseEvent e)
	{
		if(! browser.markButton_.isEnabled())
		{
			return;
		}
		if(e.getID() == MouseEvent.MOUSE_PRESSED){
			createPopupMenu();
			popup.show(e.getComponent(),
					e.getX(), e.getY());
		}
	}

	private void createPopupMenu(){
		popup = new JPopupMenu();
		 //
		 // Loop through the user available statuses and add each one
		 // to the popup menu
		 //
		 String statuses[] = Mask.getEditableMaskDisplayStatuses();
		 for(int i=0; i<statuses.length; i++)
		 {
		 	// Final copies let the anonymous listener keep this item's index and label.
		 	final int index = i;
		 	final String status = statuses[i];
			JMenuItem menuItem = new JMenuItem(statuses[i]);
			popup.add(menuItem);
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
						// Confirm status change
						int option = JOptionPane.showConfirmDialog(
								       browser,

									   new Object [] {"Are you sure you want to change ",
												" status for mask(s) to " +status},
										"Change mask status ?",
										JOptionPane.OK_CANCEL_OPTION);
						// Only OK applies the change. Cancel or closing the dialog leaves the
						// masks as they are.
						if(option == JOptionPane.OK_OPTION)
						{
							browser.markStatus(index);
						}

				}
			});

		 }
	}
}
/**
 * Gives the toolbar button its "Mask Status" label. The status choices come from the PopupListener
 * that buildToolBar attaches to the same button.
 */
public static class MarkMaskStatusAction extends AbstractAction
{
	private final DefaultMaskBrowser browser;

	public MarkMaskStatusAction(DefaultMaskBrowser browser)
	{
		super("Mask Status");
		this.browser = browser;
	}
	public void actionPerformed(ActionEvent e)
	{
	}
}

}
