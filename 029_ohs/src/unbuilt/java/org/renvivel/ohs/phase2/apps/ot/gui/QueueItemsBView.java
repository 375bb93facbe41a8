/*
 * Builds a Swing browser over the items of one queue: a database-backed table whose columns,
 * where-clause and sort order come from SQL chunk widgets, plus a toolbar of actions that work on
 * the selected rows. Each constructor runs createActions, buildToolBar and layoutBrowser in that
 * order, attaches query- and sort-completion listeners to the inherited view_, and routes the
 * query button to a reload-queue-items action. Appending OBs, whether direct, pasted from the OT
 * clipboard or called from other views, skips IDs already in the queue, writes the rest through
 * QueueManager, updates the in-memory Queue and re-runs the query sorted by sequence. A finished
 * sort writes the displayed order back into the Queue and marks the order dirty.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dbb.client.DbaseDec;
import org.renvivel.ohs.dbb.client.DbaseRA;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSortTerminated;
import org.renvivel.ohs.dbb.client.DbbSortTerminatedListener;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.MoonDistance;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.actions.ExportBOAction;
import org.renvivel.ohs.phase2.apps.masktracker.MaskStatusType;
import org.renvivel.ohs.phase2.apps.ot.actions.ExecutionSequenceAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MarkStatusAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OpenCommentsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueItemsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.RemoveQueueItemsAction;
import org.renvivel.ohs.phase2.apps.ot.util.OTClipboard;
import org.renvivel.ohs.utilities.ObjectIOException;

/** OB Queue Items Browser and associated view tables.
 *
 *  This is view of the contents of the queue. It allows the user to modify
 *  the contents of the queue in various ways and display appropriate views
 *  of those contents.
 */

public class QueueItemsBView extends OTQueueBrowserView
  implements QueueContainer
{
  /**
   * Shared by every instance and the nested classes for debug traces and for logging caught
   * exceptions.
   */
  private static Category stdlog_ = Category.getInstance (QueueItemsBView.class);

  /* Actions */
  private Action reloadQueueItemsAction_;
  /**
   * Kept with its concrete type because makeComponentsAavailableForGC calls unsubscribe on it,
   * which plain Action does not offer.
   */
  private ExecutionSequenceAction executionAction_;
  private Action removeAction_;
  private Action markAction_;
  private Action openCommentsAction_;
  private Action exportAction_;
  /**
   * Target view given to ExecutionSequenceAction in buildToolBar, so each constructor assigns it
   * before buildToolBar runs.
   */
  private OTQueueBrowserView execSequence_;
  private DbbCheckBox maskStatus_;
  
  /**
   * One report window shared by all instances; appendOBs clears and refills it when more than one
   * requested OB is already in the queue.
   */
  private static TextDisplayWidget log_ = new TextDisplayWidget(
  "Append Queue Items Report");
  private PasteActionListener pasteActionListener_;  
  private CopyActionListener copyActionListener_;

  /**
   * Sequence sort button built in buildSort; updateView and the append methods fire it to restore
   * sequence ordering before they re-query.
   */
  protected DbbArrowButton seqWidget;
  /**
   * The "Revert" summary button; its enabled state follows setEnabled, so it must exist before
   * setEnabled is first called.
   */
  private JButton reload;

  /**
   * Static, so each buildColumns, buildRows or buildSort call replaces the panel shared by all
   * instances.
   */
  protected static DbbPanel colPanel_;
  protected static DbbPanel rowPanel_;
  protected static DbbPanel sortPanel_;
  
  /**
   * Kept as fields so MaskInfoDbbCheckBox can test whether the mask status and slot number boxes
   * are empty.
   */
  private DbbCheckBox maskStatusBox;
  private DbbCheckBox maskSlotNumBox;
  private DbbCheckBox maskChannelBox;
  
  /**
   * obIDChunk and obIDMaskChunk carry the same "ob_id" / "OB ID" field from two tables;
   * MaskInfoDbbCheckBox activates one and deactivates the other.
   */
  private DbbSqlChunk obIDChunk;
  private DbbSqlChunk obIDMaskChunk;
  private DbbSqlChunk adpMaskChunk;
		
  /** Constructor.
   *  @param queue The queue to view.
   *  @param view The execution sequence tree view
   */

  public QueueItemsBView (Queue queue, OBTreeView view)
  {
    super (queue,"", true, true,true,view,
           1, 2, 3);

    // Uses the shared ExecutionSequenceBView instance as the execution sequence target.
    execSequence_ = ExecutionSequenceBView.getInstance ();

    createActions ();
    buildToolBar ();
    layoutBrowser ();
    // After each query the selection is reset; after each sort the new order is copied into the
    // in-memory queue.
    view_.addQueryTerminatedListener (new QueryTerminatedListener ());
    view_.addSortTerminatedListener (new SortTerminatedListener ());

    reload = new JButton ("Revert");
    view_.addSummaryButton (reload);
    reload.addActionListener(new ReloadActionListener(this));
    
    // Replace the start query listener by the reload queue items action.
    view_.getSummaryButtons ().removeStartQueryListener ();
    reload.setEnabled (false);
    reloadQueueItemsAction_ = new ReloadQueueItemsAction (this);
    view_.getSummaryButtons ().getQueryButton ().
    addActionListener (reloadQueueItemsAction_);
    // Must come after reload and every toolbar action exist, because setEnabled dereferences all
    // of them; the view starts with row actions disabled until a selection is made.
    setEnabled (false);
    setMinimumSize (new Dimension (0,10));
  }

  /** Constructor 
   *  @param queue The queue to view.
   *  @param view The execution sequence tree view
   */
  
  public QueueItemsBView (Queue queue, OBTreeView view, OTQueueBrowserView execSequence)
  {
    // Same set-up as the other constructor, except the caller supplies the execution sequence view
    // instead of the shared instance.
    super (queue,"", true, true,true,view,
           1, 2, 3);

    execSequence_ = execSequence;

    createActions ();
    buildToolBar ();
    layoutBrowser ();
    view_.addQueryTerminatedListener (new QueryTerminatedListener ());
    view_.addSortTerminatedListener (new SortTerminatedListener ());

    reload = new JButton ("Revert");
    view_.addSummaryButton (reload);
    reload.addActionListener(new ReloadActionListener(this));
    
    // Replace the start query listener by the reload queue items action.
    view_.getSummaryButtons ().removeStartQueryListener ();
    reload.setEnabled (false);
    reloadQueueItemsAction_ = new ReloadQueueItemsAction (this);
    view_.getSummaryButtons ().getQueryButton ().
    addActionListener (reloadQueueItemsAction_);
    setEnabled (false);
    setMinimumSize (new Dimension (0,10));
  }

  /**  Create the various actions associated with this class.
   */

  public void createActions ()
  {
    // Only delegates to the superclass; the actions specific to this view are created in
    // buildToolBar.
    super.createActions ();
  }

  /**
   * Removes the component at index 0 until getComponentAtIndex returns null for an empty toolbar;
   * every component is cast to JButton, so the toolbar must hold only buttons, as buildToolBar's
   * add(Action) calls produce.
   */
  private void removeToolBarButtons ()
  {
    while (toolBar_.getComponentAtIndex (0) != null)
    {
      JButton b = (JButton) toolBar_.getComponentAtIndex (0);
      if (b != null)
        toolBar_.remove (b);
    }
  }

  /**  Prints a trace when the instance is finalized.
   */

  public void finalize ()
  throws Throwable
  {
    // Writes a trace to standard output when the instance is garbage collected.
    System.out.println ("FINALIZE - - ot.gui.QueueItemsBView - - FINALIZE");
    super.finalize ();
  }

  /**  Method to remove the listeners etc. so the instance can be garbage
       collected. */

  public void makeComponentsAavailableForGC ()
  {
    /* Get rid of the listeners on the glass pane */
    view_.removeGlassPaneMouseListener ();

    /* Get rid of the listeners on the JButtons */
    removeToolBarButtons ();

    // Runs after the glass pane and toolbar clean-up; the execution action then stops its
    // subscription so nothing keeps a reference to this view.
    super.removeListeners ();
    executionAction_.unsubscribe ();
  }

  /**
   *  Method to return the top level ancestor of the table which can be
   *  used as a JFrame for opening dialogs etc.
   */

  public JFrame getParentFrame ()
  {
    // Climbs from the inner JTable to its top-level container; the cast needs the table to sit
    // inside a JFrame, and getTopLevelAncestor gives null if the table is not yet in a window.
    Container tla = view_.getTable ().getTable ().getTopLevelAncestor ();
    stdlog_.debug ("ot.gui.QueueItemsBView: "  + tla); 
    return (JFrame) tla;
  }

  
  /** Method to return the unique queue ID as an array of longs.
   *
   */
  public long[] getSelectedOpenQueueIds () {
	  
	  // Always a one-element array holding this view's queue ID.
	  long[] ids = new long[1];
	  ids[0] =  queue.getId();
	  
	  return ids;
	  
  }

  
  
  /** Method to build the toolbar for this QueueItemBView.
   */

  protected void buildToolBar ()
  {
	  // The superclass call comes first because it supplies displayAction, moveUpAction,
	  // moveDownAction, obHistoryAction and findingChartAction used below; the order of the add
	  // calls is the button order.
	  super.buildToolBar ();

	  executionAction_ = new ExecutionSequenceAction
	  (view_, "Execution Sequence", execSequence_);

	  removeAction_ = new RemoveQueueItemsAction (this);
	  openCommentsAction_ = new OpenCommentsAction (this);
	  exportAction_ = new ExportBOAction (Media.DBASE,view_, "Export...", true);    
	
      commentButton = new JButton ("Comment...");
      verifyButton = new JButton ("Verify");

	  copyActionListener_ = new CopyActionListener (this);
	  pasteActionListener_ = new PasteActionListener (this);
     
	  
	  toolBar_.add (displayAction);
	  markAction_ = new MarkStatusAction ();
	  // The returned button is kept so setEnabled can toggle it and the PopupListener can show the
	  // status menu when it is pressed.
	  markButton = toolBar_.add (markAction_);
	  PopupListener pl = new PopupListener (this);
	  markButton.addMouseListener (pl);
	  toolBar_.add (removeAction_);
	  toolBar_.add (openCommentsAction_);
	  toolBar_.add (moveUpAction);
	  toolBar_.add (moveDownAction);
	  
	  toolBar_.add (executionAction_);
	  toolBar_.add (copyActionListener_);
	  toolBar_.add (pasteActionListener_);	  
		
	  
	  toolBar_.add (exportAction_);
	  toolBar_.add (obHistoryAction);
	  toolBar_.add (findingChartAction);
  }

  /**
   * Toggles every selection-based action together; paste stays enabled whatever the flag, since
   * pasteFromOTClipboard reads the clipboard rather than the selection.
   */
  public void setEnabled (boolean enabled)
  {
    displayAction.setEnabled (enabled);
    removeAction_.setEnabled (enabled);
    markButton.setEnabled (enabled);
    openCommentsAction_.setEnabled (enabled);
    deselectAllAction.setEnabled (enabled);
    executionAction_.setEnabled (enabled);
    moveUpAction.setEnabled (enabled);
    moveDownAction.setEnabled (enabled);
	copyActionListener_.setEnabled (enabled);
	pasteActionListener_.setEnabled (true);

    reload.setEnabled (enabled);
    exportAction_.setEnabled (enabled);
    obHistoryAction.setEnabled (enabled);
    findingChartAction.setEnabled (enabled);
  }

  /** Method to return the action to reload the queue items.
   *
   *  @return The action to reload the queue items.
   */

  public Action getReloadQueueItemsAction () { return reloadQueueItemsAction_; }

  /** Method to return the action associated with the execution sequence.
   *
   *  @return The action associated with the execution sequence.
   */

  public Action getExecutionAction () { return executionAction_; }

  /** Method to return the action associated with removing queue items.
   *
   *  @return The action associated with removing queue items.
   */

  public Action getRemoveAction () { return removeAction_; }

  /** Method to return the action associated with marking queue items.
   *
   *  @return The action associated with marking queue items.
   */

  public Action getMarkAction () { return markAction_; }

  /** Method to return the action associated with opening comments.
   *
   *  @return The action associated with opening comments.
   */

  public Action getOpenCommentsAction () { return openCommentsAction_; }

  /** Method to return the action associated with exporting BO items.
   *
   *  @return The action associated with exporting BO items.
   */

  public Action getExportAction () { return exportAction_; }

  /**  Method to update the view for a given queue. Note that this is the
   *   reload of the queue items.
   *
   *   @param queue The queue to load the queue items for.
   */

  public void updateView (Queue queue)
  throws SQLException
  {
    // Switches to the given queue, puts its table ID into the disabled Queue ID field that forms
    // the query's where condition, clears the dirty flag and sort panel, selects sequence sorting
    // and re-runs the query.
    this.queue = queue;
    queueIDTF.set (new Long 
    (Config.getCfg().uniqueToTableId (this.queue.getId ())));

    setOrderDirtyFlag (false);
    view_.getSortPanel ().reset ();
    seqWidget.actionPerformed (new ActionEvent (this, 0, null));
    startQuery ();

  }

  
  /** Method to append OBs to the Execution Control Sequence.
   *
   *  
   */

  public void appendOBtoES ()
  {
    // Sends the selected OB IDs to the shared ExecutionSequenceBView instance, not to
    // execSequence_.
    ExecutionSequenceBView.getInstance ().appendOBs (getSelectedOBIDs (false));
  }

  /** Method to copy the OBs to the clipboard*/
  
  private void copyToOTClipboard() 
  {
	  // IDs are boxed into Long because pasteFromOTClipboard casts each clipboard element back to
	  // Long; e.g. a selection of 12 and 40 is stored as Long[] {12, 40}.
	  long [] selectedOBIDs = getSelectedOBIDs(false);
	  Long[] lOBIDs = new Long[selectedOBIDs.length]; 
	  for (int i = 0 ; i < selectedOBIDs.length ; i++ )
	  {
		  lOBIDs[i] = new Long (selectedOBIDs[i]);
	  }	  
	  OTClipboard.insert (lOBIDs);
	  
  }

  /** 
   * Method to append the OBs in the clipboard to this queue
   * 
   */
  private void pasteFromOTClipboard() 
  {	  
	  // Every clipboard element must be a Long or the cast throws ClassCastException; an empty
	  // clipboard gives an empty array, so appendOBs shows nothing and returns false.
	  Object[] ob_array =  OTClipboard.getContent();
	  long [] lOBIDs = new long[ob_array.length];
	  
	  for (int i = 0 ; i < ob_array.length; i++)
	  {   
	     lOBIDs[i] = ((Long) ob_array[i]).longValue();		
	  }
	  appendOBs(lOBIDs);
  }

  
  /** Method to append the OBs to this queue
   */

  public boolean appendOBs (long[] obIDs)
  {
    // Splits obIDs into already-queued and new: e.g. {5, 7, 7, 9} with 7 already queued counts 7
    // twice (alreadyInserted = 2, two newline-separated entries, so the report window opens) and
    // appends {5, 9}; repeated new IDs are kept once through the Vector contains check.
    Vector toAppend = new Vector ();
    int queueId = -1;
    StringBuffer sb = new StringBuffer ();
    int alreadyInserted = 0;
    for (int i = 0; i < obIDs.length; i++)
    {
      System.out.println ("OB IDs " + obIDs[i]);
      // Membership is checked against the in-memory queue, not the database.
      if (queue.inQueueItems (obIDs[i]))
      {
        if (alreadyInserted >= 1)
        {
          sb.append ("\n");
        }
        sb.append (Config.getCfg (). uniqueToTableId (obIDs [i]));
        ++alreadyInserted;
      }
      else 
      {
        if (! toAppend.contains (new Long (obIDs[i])))
        {
          toAppend.addElement (new Long (obIDs[i]));
          // Flags the queue as changed for each new ID, before the database write below is
          // attempted.
          queue.setUpdate (true);
        }
      }
    }
    if (toAppend.size () > 0)
    {
      try
      {
        long [] obs = new long [toAppend.size ()];
        for (int i = 0; i < obs.length; i++)
        {
          obs[i] = ((Long) toAppend.elementAt (i)).longValue ();
        }
        // Read before appendQueueItems, so QueueManager receives the existing IDs and the new ones
        // separately, along with view_.getRows() and the out-of-order flag.
        long[] queueIDs = queue.getAllUniqueOBIds ();

        QueueManager.appendObsToQueue
        (queue, queueIDs, obs, view_.getRows(),
        isOutOfOrder());
        // The in-memory queue gains the OBs only after the database call returned without an
        // ObjectIOException.
        queue.appendQueueItems (obs);

        // Same refresh as updateView: clear the dirty flag and sort panel, restore sequence
        // sorting, then re-query so the table shows the new items.
        setOrderDirtyFlag (false);
        view_.getSortPanel ().reset ();
        seqWidget.actionPerformed (new ActionEvent (this, 0, null));
        startQuery ();
      }
      catch (ObjectIOException oe)
      {
        stdlog_.error (oe);
        // The failure is only logged, with no dialog, and the in-memory queue is left unchanged.
        toAppend.clear ();
      }
    }

    // Exactly one duplicate gets a modal warning with no parent frame; two or more go to the
    // shared report window below instead.
    if (alreadyInserted == 1)
    {
      // Inform the user that the OB is already inserted into the queue if only
	  // one OB
	  
      JOptionPane.showMessageDialog (null, 
      "OB " + sb.toString () + " already inserted into the Queue",
      "Warning",
      JOptionPane.WARNING_MESSAGE);
    }
	
    if (alreadyInserted > 1)
    {
      
      // Clears the previous report so only this call's duplicates are listed.
      log_.clearTextArea ();
      String message = 
      "The following OBS are already inserted into the queue\n" 
      + sb.toString ();
      
      log_.setTextArea (message);
      log_.setVisible (true);
    }
    
    // Returns true only when at least one new OB was found and the database append succeeded.
    if (toAppend.size () > 0)
    {
      return true;
    } else
    {
      return false;
    }
  }


  /** Method to append the OBs to this queue without a messsage the OBs already in the queue
    */
	
	
	public boolean appendOBsWithoutMessge (long[] obIDs)
	{
		// Same filtering and database write as appendOBs, but duplicates are only counted and
		// never reported, and the count passed to QueueManager is taken from the in-memory queue
		// list rather than from the table view.
		Vector toAppend = new Vector ();
		int queueId = -1;
		StringBuffer sb = new StringBuffer ();
		int alreadyInserted = 0;
		for (int i = 0; i < obIDs.length; i++)
		{
			System.out.println ("OB IDs " + obIDs[i]);
			if (queue.inQueueItems (obIDs[i]))
			{
				++alreadyInserted;
			}
			else 
			{
				if (! toAppend.contains (new Long (obIDs[i])))
				{
					toAppend.addElement (new Long (obIDs[i]));
					queue.setUpdate (true);
				}
			}
		}
		
		if (toAppend.size () > 0)
		{
			try
			{
				long [] obs = new long [toAppend.size ()];
				for (int i = 0; i < obs.length; i++)
				{
					obs[i] = ((Long) toAppend.elementAt (i)).longValue ();
				}
				long[] queueIDs = queue.getAllUniqueOBIds ();
				
				QueueManager.appendObsToQueue
				(queue, queueIDs, obs, queue.getQueueList().length,
				isOutOfOrder());
				
				queue.appendQueueItems (obs);
				
				setOrderDirtyFlag (false);
				view_.getSortPanel ().reset ();
				seqWidget.actionPerformed (new ActionEvent (this, 0, null));
				startQuery ();
				
			}
			catch (ObjectIOException oe)
			{
				stdlog_.error (oe);
				toAppend.clear ();
			}
		}
		
		if (toAppend.size () > 0)
		{
			return true;
		} else
		{
			return false;
		}
	}	
  
 
 /* Private selection listener class for check the values of the table
   *
   */

 private class TableListSelectionListener
  implements ListSelectionListener
  {
    /**
     * Logs a debug trace when the listener is created.
     */
    public TableListSelectionListener () {
    stdlog_.debug ("ot.gui.QueueItemsBView: @@@@@@@@@@@@@@@ Constructor called");
    }

    /**
     * Adjusting events are ignored so enablement is recomputed once per completed selection
     * change; an empty selection shows as isSelectionEmpty or a minimum index of -1.
     */
    public void valueChanged(ListSelectionEvent event)
    {
      if (event.getValueIsAdjusting ())
        return;

      ListSelectionModel lsm = (ListSelectionModel) event.getSource ();
      int selectMin = lsm.getMinSelectionIndex ();
      stdlog_.debug ("ot.gui.QueueItemsBView: Value Changed " + event);
      if (lsm.isSelectionEmpty () || selectMin < 0)
      {
        setEnabled (false);
      }
      else
      {
        setEnabled (true);
      }
    }
  }

 /** 
  *  Private class to implement a query terminated action listener. Updates
  *  the selection to a default value.
  */

  private class QueryTerminatedListener
  implements DbbQueryTerminatedListener
  {
    /**
     * After each query completes, the selection is reset through setCurrentSelection.
     */
    public void queryTerminatedAction (DbbQueryTerminated qt)
    {
      setCurrentSelection ();
    }
  }

  /**
   * Each Revert click builds a fresh ReloadQueueAction for this view and runs it with the click
   * event.
   */
  private class ReloadActionListener implements ActionListener
  {
    QueueItemsBView qbView_;
    
    protected ReloadActionListener (QueueItemsBView qbView)
    {
      qbView_ = qbView;
    }
    public void actionPerformed (ActionEvent e)
    {
      new ReloadQueueAction (qbView_, "Revert").actionPerformed (e);
    }
  }

  /**
   *  Private class to implement a sort terminated listener
   */

  private class SortTerminatedListener
  implements DbbSortTerminatedListener
  {
    /**
     * After a table sort, saves the sort criteria, marks the order dirty, then maps each displayed
     * item's table ID to a unique ID and reorders the in-memory queue to match. Type "O" maps
     * through ObservationBlock and any other type through CalibrationBlock; e.g. items (O, 12),
     * (C, 3) give unique IDs for OB 12 and calibration block 3 in that order.
     */
    public void sortTerminatedAction (DbbSortTerminated qt)
    {
      view_.getTable ().saveSortCriteriaToModel ();
      setOrderDirtyFlag (true);
      stdlog_.debug ("ot.gui.QueueItemsBView: !!!!!!! Setting sorted list");

      QueueItem[] sortedItems = getQueueItems ();

      long[] sortedIDs = new long[sortedItems.length];
      for (int i = 0; i < sortedItems.length; i++)
      {
        if (sortedItems[i].getType ().equals ("O"))
          sortedIDs[i] = Config.getCfg (). 
            tableToUniqueId (sortedItems[i].getObId () , ObservationBlock.class);
        else
          sortedIDs[i] = Config.getCfg (). 
            tableToUniqueId (sortedItems[i].getObId () , CalibrationBlock.class);
      }
      queue.sortQueueItems (sortedIDs);
      view_.getTable ().saveSortCriteriaToModel ();
    }
  }


  /**  Method to set up the database chunks.
   *
   */

  public void buildColumns ()
  throws NotBoundException, MalformedURLException,
         SQLException, RemoteException
  {
    // The QueueID and OB ID chunks, plus those from addDefaultColumns, are always queried; the
    // rest become optional column checkboxes in colPanel_.
    engine_.addDefaultColumnsChunk (new DbbSqlChunk (si_table, "sch_id", "QueueID"));
    
    String fieldName = "OB ID";
    String attribName = "ob_id"; 
    obIDChunk = new DbbSqlChunk (ob_table, attribName, fieldName);
    obIDMaskChunk    = new DbbSqlChunk (obsblk_masks_table,  attribName,  fieldName);
    adpMaskChunk     = new DbbSqlChunk (obsblk_masks_table,  "adp_index", "Channel Number");
    
    engine_.addDefaultColumnsChunk (obIDChunk);
    addDefaultColumns ();
    
    colPanel_ = new DbbPanel ("Selected Columns", 7);
    
    fieldName = "OB Name";
    colPanel_.addWidget (new DbbCheckBox (fieldName,
    new DbbSqlChunk (ob_table, "item_name", fieldName)));
    
    fieldName = "ProgID";
    colPanel_.addWidget (new DbbCheckBox (fieldName,
    new DbbSqlChunk (sr_table, "progid", fieldName, String.class)));
    
    fieldName = "PI";
    colPanel_.addWidget (new DbbCheckBox (fieldName,
    new DbbSqlChunk (eu_table, "surname_dl", fieldName)));
    
    fieldName = "Target";
    DbbSqlChunk dasc = new DbbSqlChunk (tp_table, "item_name", fieldName);
    DbbCheckBox dbb = new DbbCheckBox (fieldName, dasc);
    
    colPanel_.addWidget (dbb);
    
    fieldName = "RA";
    colPanel_.addWidget (new DbbCheckBox (fieldName,
    new DbbSqlChunk (tp_table, "ra", fieldName,
    DbaseRA.class)));
    
    fieldName = "Dec";
    colPanel_.addWidget (new DbbCheckBox (fieldName,
    new DbbSqlChunk (tp_table, "dec", fieldName,
    DbaseDec.class)));
    
    fieldName = "Instrument";
    dasc = new DbbSqlChunk (od_table, "instrument", fieldName);
    dbb = new DbbCheckBox (fieldName, dasc);
    colPanel_.addWidget (dbb);
    
    fieldName = "UsrP";
    dasc = new DbbSqlChunk (ob_table, "userPriority", fieldName);
    dbb = new DbbCheckBox (fieldName, dasc);
    colPanel_.addWidget (dbb);
    
    fieldName = "Templ";
    dasc = new DbbSqlChunk (ts_table, "item_name", fieldName);
    dbb = new DbbCheckBox (fieldName, dasc);
    colPanel_.addWidget (dbb);
    
    fieldName = "Seeing";
    colPanel_.addWidget (new DbbCheckBox (fieldName,
    new DbbSqlChunk (cs_table, "seeing", fieldName)));
    
    fieldName = "SkyTran";
    colPanel_.addWidget (new DbbCheckBox (fieldName,
    new DbbSqlChunk (cs_table, "sky_transparency", fieldName)));
    
    fieldName = "Airmass";
    colPanel_.addWidget (new DbbCheckBox
    (fieldName,
    new DbbSqlChunk (cs_table, "airmass", fieldName)));
    
    fieldName = "FLI";
    colPanel_.addWidget (new DbbCheckBox
    (fieldName,
    new DbbSqlChunk (cs_table, "fli", fieldName)));
 
    fieldName = "MoonDis";
    colPanel_.addWidget (new DbbCheckBox
    (fieldName,
    new DbbSqlChunk (cs_table, "moon_distance", fieldName,
    MoonDistance.class)));
     
    fieldName = "Strehl";
    colPanel_.addWidget (new DbbCheckBox (fieldName,
    new DbbSqlChunk (cs_table, "strehl_ratio", fieldName)));
    
    fieldName = "ExecTime";
    colPanel_.addWidget (new DbbCheckBox (fieldName,
    new DbbSqlChunk (ob_table, "execution_time", fieldName,
    DbbExecutionTime.class)));
    
    fieldName = "OptElem";
    dasc = new DbbSqlChunk (pa_table, "value", fieldName);
    dbb = new DbbCheckBox (fieldName, dasc);
    
    // If the operator cannot be built, the exception is only logged and op stays null.
    DbbSqlOperator op = null;
    try
    {
      op = new DbbSqlOperator (">");
    }
    catch (Exception e)
    {
      stdlog_.error (e);
    }
    
    // Adds a second chunk to the OptElem checkbox, a "subtype > 0" condition on the same table, so
    // ticking OptElem also limits which parameter rows are joined.
    DbbSqlChunk dinfoC = new DbbSqlChunk (pa_table,
    "subtype", op,
    Integer.class);
    dinfoC.setValue ("0");
    dbb.addSqlChunk (dinfoC);
    colPanel_.addWidget (dbb);
    
    fieldName = "RankClass";
    dasc = new DbbSqlChunk (sr_table, "rank_class", fieldName);
    dbb = new DbbCheckBox (fieldName, dasc);
    colPanel_.addWidget (dbb);
    
    
    fieldName = "QC Grade";
    colPanel_.addWidget (new DbbCheckBox (fieldName,
    new DbbSqlChunk (ob_table, "obs_grade", fieldName)));

    fieldName = "Finding Charts";
    colPanel_.addWidget(new DbbCheckBox (fieldName, 
                                         new DbbSqlChunk (finds_view, "fc_name", fieldName)));
    
    // Mask checkbox widgets are stored in fields as well as added to the panel, for the emptiness
    // tests in MaskInfoDbbCheckBox.
    fieldName = "Mask Status";
    maskStatusBox = new DbbCheckBox (
    fieldName, 
    new DbbSqlChunk (masks_table, "mask_status", fieldName, MaskStatusType.class));
    colPanel_.addWidget (maskStatusBox);

    fieldName = "Mask Slot Num";
    maskSlotNumBox = new DbbCheckBox (
    fieldName, new DbbSqlChunk (masks_table, "mask_slot_num", fieldName));
    colPanel_.addWidget (maskSlotNumBox);

    fieldName = "Channel";
    maskChannelBox = new DbbCheckBox (
    fieldName, new DbbSqlChunk (obsblk_masks_table, "adp_index", fieldName));
    colPanel_.addWidget (maskChannelBox);

    view_.setColumnsPanel (colPanel_, "North");
  }

  /**
   * Checkbox that listens to its own model and switches which OB ID source is active. The
   * mask-table OB ID and channel chunks become active, and the plain OB ID chunk inactive, when
   * the box becomes selected while the mask status box is non-empty, or whenever the slot number
   * box is non-empty; otherwise the reverse, so only one OB ID chunk is active at a time.
   */
  private static class MaskInfoDbbCheckBox 
  extends DbbCheckBox
  implements ItemListener
  {
    private final QueueItemsBView owner;

    public MaskInfoDbbCheckBox (QueueItemsBView owner, String label,
                                DbbSqlChunk dinfoC)
    {
      super (label, dinfoC);
      this.owner = owner;
      ((JCheckBox) widget_).getModel ().addItemListener (this);
    }

    public void itemStateChanged (ItemEvent ie)
    {
      System.out.println ("!!!!!!!!!!! State Changed Event " + ie);
      if ((ie.getStateChange () == ItemEvent.SELECTED && 
          ! owner.maskStatusBox.isEmpty ()) || 
          ! owner.maskSlotNumBox.isEmpty ())
      {
        /* Selected */
        System.out.println ("Setting on mask ID Chunk data");
        owner.obIDMaskChunk.setActive(true);
        owner.adpMaskChunk.setActive(true);
        owner.obIDChunk.setActive(false);
      }
      else
      {
        System.out.println ("Setting off mask ID Chunk data");
        owner.obIDMaskChunk.setActive(false);
        owner.adpMaskChunk.setActive(false);
        owner.obIDChunk.setActive(true);
      }
    }
  }
  /**  Method to set up the rows for the panel.
   *
   */

  public void buildRows ()
  {
	  // The only selection criterion is Queue ID equality, filled with this queue's table ID and
	  // disabled so users cannot change it; queueIDTF must exist before updateView sets it.
	  rowPanel_ = new DbbPanel ("Selection Criteria",
	  5);
	  DbbSqlOperator op = null;
	  DbbSqlOperator opLE = null;
	  DbbSqlOperator opGE = null;
	  DbbSqlOperator opLIKE = null;
	  DbbSqlOperator opIN = null;
	  try
	  {
		  op = new DbbSqlOperator ("=");
		  opLE = new DbbSqlOperator ("<=");
		  opGE = new DbbSqlOperator (">=");
		  opLIKE = new DbbSqlOperator ("like");
		  opIN = new DbbSqlOperator ("in");
	  }
	  catch (Exception e)
	  {
		  // A failed operator is only logged; the Queue ID chunk below then gets whatever op
		  // holds.
		  stdlog_.error (e);
	  }
	  String fieldName = "Queue ID";
	  DbbSqlChunk dinfoC = new DbbSqlChunk (si_table,
	  "sch_id", fieldName, op,
	  Integer.class);
	  queueIDTF = new DbbTextField (fieldName, dinfoC);
	  rowPanel_.addWidget (queueIDTF);

	  queueIDTF.set
	  (new Long (Config.getCfg ().uniqueToTableId (queue.getId ())));
	  queueIDTF.setEnabled (false);
	  view_.setWherePanel (rowPanel_, "North", false);
  }


  /**
   *  Method to set up the sorting dialog for the panel.
   *
   */

  public void buildSort ()
  {
    // Sequence is the first sort widget and is fired at once, so sequence order is the default;
    // the remaining widgets let users sort by other columns.
    sortPanel_ = new DbbPanel ("Sorting Criteria", 1);
    String fieldName= "sequence";

    DbbSqlChunk dinfoC = 
    new DbbSqlChunk (si_table, "sequence", fieldName);
    seqWidget = new DbbArrowButton (fieldName, dinfoC, 1);
    sortPanel_.addWidget (seqWidget);
    seqWidget.actionPerformed (new ActionEvent(this, 0, null));

    fieldName = "OB ID";
    dinfoC = new DbbSqlChunk (ob_table, "ob_id", fieldName);
    DbbArrowButton dabo = new DbbArrowButton (fieldName, dinfoC);
    sortPanel_.addWidget (dabo);

    fieldName = "OB Name";
    dinfoC = new DbbSqlChunk (ob_table, "item_name", fieldName);
    dabo = new DbbArrowButton (fieldName, dinfoC);
    sortPanel_.addWidget (dabo);

    fieldName = "ProgID";
    dinfoC = new DbbSqlChunk (sr_table, "progid", fieldName);
    dabo = new DbbArrowButton (fieldName, dinfoC);
    sortPanel_.addWidget (dabo);

    fieldName = "RA";
    dinfoC = new DbbSqlChunk (tp_table, "ra", fieldName);
    dabo = new DbbArrowButton (fieldName, dinfoC);
    sortPanel_.addWidget (dabo);

    fieldName = "Dec";
    dinfoC = new DbbSqlChunk (tp_table, "dec", fieldName);
    dabo = new DbbArrowButton (fieldName, dinfoC);
    sortPanel_.addWidget (dabo);

    /* QC info */

    fieldName = "Seeing";
    dinfoC = new DbbSqlChunk (cs_table, "seeing", fieldName);
    dabo = new DbbArrowButton (fieldName, dinfoC);
    sortPanel_.addWidget (dabo);

    fieldName = "Airmass";
    dinfoC = new DbbSqlChunk (cs_table, "airmass", fieldName);
    dabo = new DbbArrowButton (fieldName, dinfoC);
    sortPanel_.addWidget (dabo);

    fieldName = "FLI";
    dinfoC = new DbbSqlChunk (cs_table, "fli", fieldName);
    dabo = new DbbArrowButton (fieldName, dinfoC);
    sortPanel_.addWidget (dabo);
    
    fieldName = "MoonDis";
    dinfoC = new DbbSqlChunk (cs_table, "moon_distance", fieldName);
    dabo = new DbbArrowButton (fieldName, dinfoC);
    sortPanel_.addWidget (dabo);


    fieldName = "SkyTran";
    dinfoC = new DbbSqlChunk (cs_table, "sky_transparency", fieldName);
    dabo = new DbbArrowButton (fieldName, dinfoC);
    sortPanel_.addWidget (dabo);

    fieldName = "RankClass";
    dinfoC = new DbbSqlChunk (sr_table, "rank_class", fieldName);
    dabo = new DbbArrowButton (fieldName, dinfoC);
    sortPanel_.addWidget (dabo);

    fieldName = "ExecTime";
    dinfoC = new DbbSqlChunk (ob_table, "execution_time", fieldName);
    dabo = new DbbArrowButton (fieldName, dinfoC);
    sortPanel_.addWidget (dabo);

    fieldName = "Finding Charts";
    dinfoC = new DbbSqlChunk (finds_view, "fc_name", fieldName);
    dabo = new DbbArrowButton (fieldName, dinfoC);
    sortPanel_.addWidget (dabo);

    fieldName = "Mask Status";
    dabo = new DbbArrowButton (fieldName, 
                               new DbbSqlChunk (masks_table, "mask_status", fieldName));
    sortPanel_.addWidget (dabo);

    fieldName = "Mask Slot Num";
    dabo = new DbbArrowButton (fieldName, 
                               new DbbSqlChunk (masks_table, "mask_slot_num", fieldName));
    sortPanel_.addWidget (dabo);

    fieldName = "Channel";
    dabo = new DbbArrowButton (fieldName, 
                               new DbbSqlChunk (obsblk_masks_table, "adp_index", fieldName));
    sortPanel_.addWidget (dabo);

    view_.setSortPanel (sortPanel_, "West");
    view_.setSortPanel (sortPanel_, "West", true);
  }

  /**
   * Toolbar action labelled "Copy"; a static nested class holding its owner, so it reaches the
   * owner's private copy method explicitly.
   */
  private static class CopyActionListener extends AbstractAction
  {
	  private final QueueItemsBView owner;


	  public CopyActionListener(QueueItemsBView owner) 
	  {
		  super("Copy");
		  this.owner = owner;
	  }
	  
	  public void actionPerformed(ActionEvent e) 
	  {
		   owner.copyToOTClipboard();
	  }
  }
  
  
  /**
   * Toolbar action labelled "Paste" that appends the clipboard's OBs to the owner's queue.
   */
  private static class PasteActionListener extends AbstractAction
  {
	  private final QueueItemsBView owner;


	  public PasteActionListener(QueueItemsBView owner) 
	  {
		  super("Paste");
		  this.owner = owner;
	  }
	  
	  public void actionPerformed(ActionEvent e) 
	  {
		   owner.pasteFromOTClipboard();
	  }
  }
  
  
  
  /**
   * Mouse listener on the mark button that shows a status menu at the press position.
   */
  public static class PopupListener extends MouseAdapter {

	  JPopupMenu popup;

	  final QueueItemsBView owner;

	  public PopupListener(QueueItemsBView owner) {
		  this.owner = owner;
	  }

	  /**
	   * A fresh menu is built on every press, so it always lists the current
	   * CalibrationBlock.markLabels.
	   */
	  public void mousePressed(MouseEvent e) {
		  if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			  createPopupMenu();
			  popup.show(e.getComponent(), e.getX (), e.getY ());
		  }
	  }

	  /**
	   * One menu item per label; the item's index i is the status value given to its
	   * QueueItemsBViewClosure.
	   */
	  private void createPopupMenu() {
		  popup = new JPopupMenu();
		  for (int i = 0; i < CalibrationBlock.markLabels.length; i++) {
				  final int state = i;
				  JMenuItem item = new JMenuItem (CalibrationBlock.markLabels[i]);
				  popup.add (item);
				  item.addActionListener (new QueueItemsBViewClosure (this, state));
		  }
	  }
  }

  /**
   * Applies the status at index to the selected OBs. A status for which isNotQueueableStatus is
   * true needs OK confirmation first, since it removes the OBs from all queues; Cancel does
   * nothing. The selection is read before the dialog opens.
   */
  private void markStatus (int index)
  {
    long[] selected = getSelectedOBIDs (false);
    ObjectManager manager = ObjectManager.getObjectManager ();
    if (QueueView.isNotQueueableStatus (index) == false ||
      JOptionPane.showConfirmDialog
      (getParentFrame (),
      "Setting OBs to status '" + CalibrationBlock.markLabels[index] + 
      "'\nwill remove them from all queues." +
      "\nDo you wish to continue?",
      "Setting Status", JOptionPane.OK_CANCEL_OPTION,
      JOptionPane.QUESTION_MESSAGE, null)
      == JOptionPane.OK_OPTION)
    {
      try
      {
        QueueView.markStatus (selected, index);
      }
      catch (ObjectIOException oe)
      {
        // Failures are both shown in an error dialog and logged; nothing is retried.
        String emessage = "Error: " + oe.getMessage ();
        JOptionPane.showMessageDialog (getParentFrame (), emessage, "ERROR",
        JOptionPane.ERROR_MESSAGE);
        stdlog_.error (oe);
      }
      catch (ObjectNotFoundException one)
      {
        String emessage = "Error: " + one.getMessage ();
        JOptionPane.showMessageDialog (getParentFrame (), emessage, "ERROR",
        JOptionPane.ERROR_MESSAGE);
        stdlog_.error (one);
      }
    }
  }

  /**
   * Package-level static entry point that lets code outside this class trigger the private
   * markStatus on a given view.
   */
  static void access$400 (QueueItemsBView view, int index)
  {
    view.markStatus (index);
  }

}
