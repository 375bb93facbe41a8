/*
 * Shows the items of one queue in a database-backed table and lets the user act on the selected
 * items from a tool bar. The query is fixed to that queue's id. The build methods set up the
 * column check boxes, the queue filter field and the sort buttons. buildToolBar creates the item
 * actions, and setEnabled switches them as a group. Appending, pasting or switching queue updates
 * the queue object, resets sorting to the sequence button and re-runs the query; a user sort
 * instead writes the table's new order back into the queue. Copy and paste exchange boxed OB ids
 * through the shared OTClipboard.
 */
package org.renvivel.ohs.ot.gui;

import java.awt.Container;
import java.awt.Dimension;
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
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.actions.ExportBOAction;
import org.renvivel.ohs.dbase.QueueManager;
import org.renvivel.ohs.dbb.client.DbaseDec;
import org.renvivel.ohs.dbb.client.DbaseRA;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSortTerminated;
import org.renvivel.ohs.dbb.client.DbbSortTerminatedListener;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.dbb.client.MoonDistance;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.masktracker.MaskStatusType;
import org.renvivel.ohs.ot.actions.ExecutionSequenceAction;
import org.renvivel.ohs.ot.actions.MarkStatusAction;
import org.renvivel.ohs.ot.actions.OpenCommentsAction;
import org.renvivel.ohs.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.ot.actions.ReloadQueueItemsAction;
import org.renvivel.ohs.ot.actions.RemoveQueueItemsAction;
import org.renvivel.ohs.ot.util.OTClipboard;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * A QueueItemsBView extends OTQueueBrowserView to display the items of a particular queue
 * on a table.
 * Its tool bar allows to display, mark, remove, comment, reorder, copy, paste
 * and export the selected items.
 */
public class QueueItemsBView extends OTQueueBrowserView implements QueueContainer
{

  /**
   * Class-wide log4j category used for debug traces and for errors caught in this view.
   */
  private static Category stdlog_ = Category.getInstance(QueueItemsBView.class);

  /**
   * These actions are created in buildToolBar, and setEnabled and makeComponentsAavailableForGC
   * dereference them, so both need buildToolBar to have run first. reloadQueueItemsAction_ is the
   * exception: the constructor creates it and attaches it to the query button, not the tool bar.
   */
  private Action reloadQueueItemsAction_, removeAction_, markAction_, openCommentsAction_, exportAction_;
  private ExecutionSequenceAction executionAction_;
  private ExecutionSequenceBView execSequence_;
  private DbbCheckBox maskStatus_;
  /**
   * Static, so one report window is shared by every instance; appendOBs clears and fills it when
   * more than one OB being appended is already queued.
   */
  private static TextDisplayWidget log_ = new TextDisplayWidget("Append Queue Items Report");

  private PasteActionListener pasteActionListener_;
  private CopyActionListener  copyActionListener_; 
 
  /**
   * Sort button for the sequence column, kept so updateView and appendOBs can activate it again
   * after resetting the sort panel; null until buildSort runs.
   */
  private DbbArrowButton seqWidget;

  public QueueItemsBView(Queue queue, OBTreeView pview)
  {
    super(queue, "", true, true, true, pview, 1, 2, 3);
      
    // The query listener restores the selection after each query finishes; the sort listener
    // writes a user sort back into the queue.
    view_.addQueryTerminatedListener(new QueryTerminatedListener());
    view_.addSortTerminatedListener(new SortTerminatedListener());
    // The Revert button must exist before setEnabled(false) below, because setEnabled also
    // disables it.
    reload = new JButton("Revert");
    view_.addSummaryButton(reload);
    reload.addActionListener(new ReloadActionListener(this));
    // The summary buttons' start-query listener is removed, and reloadQueueItemsAction_ is
    // attached to the query button in its place.
    view_.getSummaryButtons().removeStartQueryListener();

    reload.setEnabled(false);

    // ActionListener to get query info from the DbbQueryEngine
    reloadQueueItemsAction_ = new ReloadQueueItemsAction(this);
    view_.getSummaryButtons().getQueryButton().addActionListener(reloadQueueItemsAction_);

    // Starts with the item actions disabled because no row is selected yet; the tool-bar actions
    // must already exist at this point.
    setEnabled(false);

    setMinimumSize( new Dimension(0,10) );
  }

  private JButton reload;
 /**
  * Remove all the previous buttons (may not be applicable to the new queue)
  */
  private void removeToolBarButtons()
  {
     // JToolBar.getComponentAtIndex returns null once the index is out of range, so this loop runs
     // until the bar is empty. Each component is cast to JButton, so the bar must hold only
     // buttons when this runs.
     while ( toolBar_.getComponentAtIndex(0) != null)
     {
       JButton delme = (JButton) toolBar_.getComponentAtIndex(0);
       toolBar_.remove(delme);
     }
  }


  /**
   * Prints a trace when the view is finalized, then lets the superclass finalize.
   */
  public void finalize() throws Throwable
  {
    System.out.println("FINALIZE - - ot.gui.QueueItemsBView - - FINALIZE");
    super.finalize();
  }

  /**
   * Detaches the glass-pane mouse listener, tool-bar buttons, superclass listeners and the
   * execution action's subscription so the view can be dropped. executionAction_ must already have
   * been created by buildToolBar, or the last call throws a NullPointerException.
   */
  public void makeComponentsAavailableForGC()
  {
      view_.removeGlassPaneMouseListener();

      removeToolBarButtons();
      super.removeListeners();
      executionAction_.unsubscribe();
  }

 
  //----------------------------------------------------------
  /**
   * Return the JFrame of the owner
   */
  public JFrame getParentFrame()
  {
    // getTopLevelAncestor returns null while the table is not inside a window, and then this
    // method returns null; otherwise the ancestor is cast to JFrame.
    Container cont =  view_.getTable().getTable().getTopLevelAncestor();
    stdlog_.debug("ot.gui.QueueItemsBView: " + cont );
    return (JFrame) cont;
  }


  /**
   * Return an array containing the database id
   * of the selected open queue.
   * @return the array containing the ids.
   */
  public long[] getSelectedOpenQueueIds()
  {
    // Returns the displayed queue's id in a one-element array, whatever rows are selected.
    long[] arr = new long[1];
    arr[0] = queue.getId();
    return arr;
  }

  //------------------------------------------------------------
  /**
   * Build the view's buttons and add them to the tool bar.
   */
  protected void buildToolBar()
  {
    // Tool-bar buttons appear in the order of the add calls below: display, mark, remove,
    // comments, move up, move down, execution sequence, copy, paste, export.
    super.buildToolBar();
    executionAction_ = new ExecutionSequenceAction(view_, "Execution Sequence");
    removeAction_ = new RemoveQueueItemsAction(this);
    openCommentsAction_ = new OpenCommentsAction(this);
    exportAction_ = new ExportBOAction(Media.DBASE, view_, "Export...", true);
    commentButton = new JButton("Comment...");
    verifyButton = new JButton("Verify");
    copyActionListener_  = new CopyActionListener(this);
    pasteActionListener_ = new PasteActionListener(this);

    toolBar_.add(displayAction);
    markAction_ = new MarkStatusAction();
    // JToolBar.add(Action) returns the JButton it creates, which is kept so setEnabled can toggle
    // it and the popup listener can be attached.
    markButton = toolBar_.add(markAction_);

    // Show the status options in a popup menu when the mark button is pressed
    PopupListener pl = new PopupListener(this);
    // On every mouse press over the button this opens a menu of status labels; choosing entry i
    // calls markStatus(i).
    markButton.addMouseListener(pl);

    toolBar_.add(removeAction_);
    toolBar_.add(openCommentsAction_);
    toolBar_.add(moveUpAction);
    toolBar_.add(moveDownAction);

    toolBar_.add(executionAction_);

    toolBar_.add(copyActionListener_);
    toolBar_.add(pasteActionListener_);
 
    toolBar_.add(exportAction_);
  }

  public void setEnabled(boolean flag)
  {
    // Toggles the item actions together; the selection listener passes true when rows are selected
    // and false otherwise.
    displayAction.setEnabled(flag);
    removeAction_.setEnabled(flag);
    markButton.setEnabled(flag);
    openCommentsAction_.setEnabled(flag);
    deselectAllAction.setEnabled(flag);
    executionAction_.setEnabled(flag);
    moveUpAction.setEnabled(flag);
    moveDownAction.setEnabled(flag);
    copyActionListener_.setEnabled(flag); 
    // Paste is enabled whatever the flag, so clipboard items can be appended to the queue even
    // when no row is selected.
    pasteActionListener_.setEnabled(true);
    reload.setEnabled(flag);
    exportAction_.setEnabled(flag);
  }

  //-----------------------------------------------------------

  public Action getReloadQueueItemsAction()
  {
    return reloadQueueItemsAction_;
  }

  public Action getExecutionAction()
  {
    return executionAction_;
  }

  public Action getRemoveAction()
  {
    return removeAction_;
  }

  public Action getMarkAction()
  {
    return markAction_;
  }

  public Action getOpenCommentsAction()
  {
    return openCommentsAction_;
  }

  
  /**
    * Get the export action for this view
    */
   public Action getExportAction()
   {
     return exportAction_;
   }
  //-----------------------------------------------------------
  private class TableListSelectionListener implements ListSelectionListener
  {

    public TableListSelectionListener()
    {
      stdlog_.debug("ot.gui.QueueItemsBView: @@@@@@@@@@@@@@@ Constructor called");
    }

    public void valueChanged(ListSelectionEvent e)
    {
      // Skips intermediate events while the selection is still changing and reacts only to the
      // final one.
      if (e.getValueIsAdjusting())
        return;

      ListSelectionModel lsm = (ListSelectionModel) e.getSource();

      int firstIndex = lsm.getMinSelectionIndex();
      stdlog_.debug("ot.gui.QueueItemsBView: Value Changed " + e);
      // Enables the item actions only when at least one row is selected; an empty selection
      // reports a minimum index of -1.
      if ( lsm.isSelectionEmpty() || firstIndex < 0)
        setEnabled(false);
      else
        setEnabled(true);
    }
  }

  //-----------------------------------------------------------

  /**
  * Display the given queue and query its items again.
  */
  public void updateView(Queue queue) throws SQLException
  {
	  
	// Needs buildRows and buildSort to have run, because queueIDTF and seqWidget are used. The
	// filter field gets the new queue's table id so the query started at the end returns this
	// queue's items; before querying, the order flag is cleared and sorting goes back to the
	// sequence column.
	this.queue = queue;  
	  
	queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(this.queue.getId())));
	    
    setOrderDirtyFlag(false);
    view_.getSortPanel().reset();
    seqWidget.actionPerformed( new ActionEvent(this,0,null) );
    startQuery();

  }


  public void appendOBtoES()
  {
    // Sends the ids of the selected OBs to the single shared execution sequence view.
    ExecutionSequenceBView.getInstance().appendOBs(getSelectedOBIDs(false));
  }




  //-----------------------------------------------------------
   /**
    * Save the selected objects into the OTClipboard
    */  
   private void copyToOTClipboard()
  {

    // The selected ids are boxed into Longs because OTClipboard stores objects;
    // pasteFromOTClipboard unboxes them again.
    long[] obSel = getSelectedOBIDs(false);

    Long[] saveobj = new Long[obSel.length];

    for (int i=0; i < obSel.length; i++)
      saveobj[i] = new Long(obSel[i]);

    OTClipboard.insert(saveobj);
    
  }

 //-----------------------------------------------------------
   /**
    * Append the objects of the OTClipboard to the queue
    */  
   private void pasteFromOTClipboard()
  {
    // get ids from clipboard
    Object[] pasteobj = OTClipboard.getContent();

    // Every clipboard entry is expected to be a Long, as copyToOTClipboard stores them; any other
    // type fails the cast. An empty clipboard yields an empty array, and appendOBs then changes
    // nothing.
    long[] obSel = new long[pasteobj.length];

    for (int i=0; i < pasteobj.length; i++)
      obSel[i] = ((Long) pasteobj[i]).longValue();

    appendOBs(obSel);

  }



  //-----------------------------------------------------------
  /**
  * Append OBs with given ids into the queue.
  * @param obids ids of the OBs to append
  */
  public void appendOBs(long[] obids)
  {
    // need to check if any of the selected OBs are already in the queue
    Vector removed = new Vector();
    // removeCount and buffer track OBs already in the queue, one table id per line in buffer.
    // removed holds the ids that will be appended, each only once.
    int removeCount = 0;
    StringBuffer buffer = new StringBuffer();

    for (int i=0; i < obids.length; i++)
    {
      // Example: for obids {5, 7, 7, 9} with 9 already queued, 9 is written to the buffer and
      // removeCount becomes 1. The ids 5 and 7 go into removed once each, giving {5, 7}.
      if (containsOB(obids[i]))
      {
        if (removeCount >= 1)
          buffer.append("\n");
        buffer.append(Config.getCfg().uniqueToTableId(obids[i]));
        removeCount++;
      }
      else
      // not a member of the queue
        if (!removed.contains( new Long(obids[i])) )
        {
          removed.addElement( new Long(obids[i]));
          // The queue is flagged as updated as soon as one new id is found, before the persist
          // below is attempted.
          queue.setUpdate(true);
        }
    }
    
    
    // append only the unique OBs not yet in the queue
    if (removed.size() > 0)
    {
      // Persists first, then updates the in-memory queue, then resets the sort to the sequence
      // button and re-queries so the table shows the new items. If the persist throws
      // ObjectIOException, the error is only logged: the in-memory queue is not changed and no
      // query runs.
      try
      {
        long[] uids = new long[removed.size()];
    
        for (int i=0; i < uids.length; i++)
         uids[i] = ((Long)removed.elementAt(i)).longValue();
       
        // Persist
        QueueManager.appendObsToQueue(queue, getAllOBsId(false), uids, view_.getRows(),isOutOfOrder());

        // update the o/a wrapper
        queue.appendQueueItems(uids);
        setOrderDirtyFlag(false);
        view_.getSortPanel().reset();
        seqWidget.actionPerformed( new ActionEvent(this,0,null) );
        startQuery();

     }
      catch (ObjectIOException e)
      {
        stdlog_.error(e);
      }
    }

    // Report the OBs that were already in the queue
    if (removeCount == 1)
      JOptionPane.showMessageDialog(null,"OB " + buffer.toString() + " already inserted into the Queue","Warning",JOptionPane.WARNING_MESSAGE);

    // A single duplicate is reported in a warning dialog, while several are listed in the shared
    // report window; with none, no message appears.
    if (removeCount > 1)
    {
      log_.clearTextArea();
      String out = "The following OBS are already inserted into the queue\n" + buffer.toString();
      log_.setTextArea(out);
      log_.setVisible(true);
    }

  }


    //******************************************************************************

  public void buildColumns()
	  throws NotBoundException, MalformedURLException,
         SQLException, RemoteException
  {
    // add these columns by default for sorting purposes

    engine_.addDefaultColumnsChunk(new DbbSqlChunk(si_table, "sch_id", "QueueID") );
    // These two chunks are added to every query whatever check boxes are ticked below.
    engine_.addDefaultColumnsChunk(new DbbSqlChunk(si_table,"ob_id", "OB ID") );

    //add the default columns

    addDefaultColumns();

    // Each check box below pairs a label with a table column through a DbbSqlChunk, using the same
    // string as the check box label and the chunk label.
    colPanel_ = new DbbPanel("Selected Columns", 7);

    String obName = "OB Name";
    colPanel_.addWidget(new DbbCheckBox(obName, new DbbSqlChunk(ob_table, "item_name", obName)) );

    String progid = "ProgID";
    colPanel_.addWidget(new DbbCheckBox(progid, new DbbSqlChunk(sr_table, "progid", progid, String.class)) );

    String pi = "PI";
    colPanel_.addWidget(new DbbCheckBox(pi, new DbbSqlChunk(eu_table, "surname_dl", pi)) );

    String target = "Target";
    DbbCheckBox targetCb = new DbbCheckBox(target, new DbbSqlChunk(tp_table, "item_name", target) );
    colPanel_.addWidget(targetCb);

    String ra = "RA";
    colPanel_.addWidget(new DbbCheckBox(ra, new DbbSqlChunk(tp_table, "ra", ra, DbaseRA.class ) ) );

    String dec = "Dec";
    colPanel_.addWidget(new DbbCheckBox(dec, new DbbSqlChunk(tp_table, "dec", dec, DbaseDec.class ) ) );

    String instrument = "Instrument";
    DbbSqlChunk instrumentWC = new DbbSqlChunk(od_table, "instrument", instrument);
    DbbCheckBox instrumentCb = new DbbCheckBox(instrument, instrumentWC);
    colPanel_.addWidget(instrumentCb);

    String obUsrPrio = "UsrP";
    DbbSqlChunk usrWHC = new DbbSqlChunk (ob_table, "userPriority", obUsrPrio);
    DbbCheckBox usrCb = new DbbCheckBox(obUsrPrio, usrWHC);
    colPanel_.addWidget(usrCb);
    // Template
    
    String temp = "Templ";
    DbbSqlChunk templWC = new DbbSqlChunk(ts_table, "item_name", temp);
    DbbCheckBox templCb = new DbbCheckBox(temp, templWC);
    colPanel_.addWidget(templCb);

    String seeing = "Seeing";
    
    colPanel_.addWidget(new DbbCheckBox(seeing, new DbbSqlChunk(cs_table, "seeing", seeing) ) );

    String skytran = "SkyTran";
    colPanel_.addWidget(new DbbCheckBox(skytran, new DbbSqlChunk(cs_table, "sky_transparency", skytran) ) );

    String airmass = "Airmass";
    colPanel_.addWidget(new DbbCheckBox(airmass, new DbbSqlChunk(cs_table, "airmass", airmass) ) );

    String fli = "FLI";
    colPanel_.addWidget(new DbbCheckBox(fli, new DbbSqlChunk(cs_table, "fli", fli) ) );

    String moondis = "MoonDis";
    colPanel_.addWidget(new DbbCheckBox(moondis, new DbbSqlChunk(cs_table, "moon_distance", moondis, MoonDistance.class ) ) );
    String strehl  = "Strehl";
    colPanel_.addWidget(new DbbCheckBox(strehl, new DbbSqlChunk(cs_table, "strehl_ratio", strehl) ) );

    String EXECTIME = "ExecTime";
    DbbSqlChunk execTimeTWC = new DbbSqlChunk(ob_table,"execution_time",EXECTIME, DbbExecutionTime.class);
    colPanel_.addWidget(new DbbCheckBox(EXECTIME, execTimeTWC));

    // Requires a where clause of subtype > 0
    String OPTELEM = "OptElem";
    DbbSqlChunk optelemWC = new DbbSqlChunk(pa_table, "value", OPTELEM);
    DbbWidget dbbWgtOPTELEM =  new DbbCheckBox(OPTELEM, optelemWC);
    // WHERE Clause is translated into "subtype > 0" for the check box
    DbbSqlOperator operatorOPTELEM = null;
    try
    {
      // If building the operator throws, the error is logged and the subtype chunk below is built
      // with a null operator.
      operatorOPTELEM = new DbbSqlOperator(">" );
    }
    catch (Exception e)
    {
      stdlog_.error(e);
    }
    // The OptElem box carries two chunks: the value column it shows and a condition that compares
    // subtype with ">" against the value "0".
    DbbSqlChunk optelemWHC = new DbbSqlChunk(pa_table, "subtype", operatorOPTELEM, Integer.class );
    optelemWHC.setValue("0");
    dbbWgtOPTELEM.addSqlChunk(optelemWHC);
    colPanel_.addWidget(dbbWgtOPTELEM);    
    
    // Add rank class button here
    String rankClass = "RankClass";
    DbbSqlChunk rankCHC = new DbbSqlChunk(sr_table, "rank_class", rankClass);
    DbbCheckBox rankCb = new DbbCheckBox(rankClass, rankCHC);
    colPanel_.addWidget(rankCb);
    
	// Observation Grade
	String OB_Grade ="QC Grade";
	colPanel_.addWidget(new DbbCheckBox(OB_Grade, new DbbSqlChunk(ob_table, "obs_grade", OB_Grade)));  
	
	
	//Mask Status Checkbox, instantiate the global variable
	String STATUS_LABEL = "Mask Status";
	// maskStatus_ is built every time but is added to the panel only when CCS.MASKTRACKER.ENABLED
	// is true in the application configuration.
	maskStatus_ = new DbbCheckBox(STATUS_LABEL,new DbbSqlChunk(masks_table, "ob_status",STATUS_LABEL,MaskStatusType.class ) );

  //If mask tracker is not enabled, don't add Mask Status widget
	if (AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED"))
		colPanel_.addWidget(maskStatus_);    
    
    view_.setColumnsPanel(colPanel_, "North");

  }
 //----------------------------------------------------------------
  public void buildRows()
  {
    rowPanel_ = new DbbPanel("Selection Criteria", 5);


    // where clause
    DbbSqlOperator operator = null;
    try
    {
      // Only the "=" operator is kept, for the Queue ID condition below; if construction throws,
      // the error is logged and operator stays null.
      operator = new DbbSqlOperator("=" );
      new DbbSqlOperator("<=" );
      new DbbSqlOperator(">=" );
      new DbbSqlOperator("like" );
      new DbbSqlOperator("in" );
    }
    catch (Exception e)
    {
      stdlog_.error(e);
    }

    String minra_s = "Queue ID";
    DbbSqlChunk wherechunk1 = new DbbSqlChunk (si_table, "sch_id", minra_s, operator, Integer.class);
    // The Queue ID field limits the query to this queue's items. It holds the queue's table id,
    // converted from the unique id by Config. It is disabled so the user cannot change it, and
    // updateView rewrites it when the queue changes.
    queueIDTF = new DbbTextField(minra_s, wherechunk1);
    rowPanel_.addWidget(queueIDTF);
    queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(queue.getId())));
    queueIDTF.setEnabled(false);

    view_.setWherePanel (rowPanel_, "North", false);



  }


  //---------------------------------------------------------



  public void buildSort()
  {
    sortPanel_ = new DbbPanel("Sorting Criteria", 1);

    
    String seqName = "sequence";
    DbbSqlChunk seqChunk = new DbbSqlChunk(si_table, seqName, seqName);
    // Unlike the other sort buttons, this one gets an extra argument of 1. A synthetic ActionEvent
    // is delivered to it straight away as if it were clicked; updateView and appendOBs send the
    // same event after resetting the sort panel.
    seqWidget = new DbbArrowButton(seqName, seqChunk, 1);
    sortPanel_.addWidget(seqWidget);
    seqWidget.actionPerformed( new ActionEvent(this,0,null) );

    String obid = "OB ID";
    DbbSqlChunk obchunk = new DbbSqlChunk(ob_table, "ob_id", obid);
    DbbArrowButton obAb = new DbbArrowButton(obid, obchunk);

    // Each remaining button sorts on a single column and, unlike the sequence button, gets no
    // click at build time.
    sortPanel_.addWidget(obAb);

    String obName = "OB Name";
    DbbSqlChunk obChunk = new DbbSqlChunk(ob_table, "item_name", obName);
    DbbArrowButton obSort = new DbbArrowButton(obName, obChunk);
    sortPanel_.addWidget(obSort);

    String progid = "ProgID";
    DbbSqlChunk prochnk = new DbbSqlChunk(sr_table, "progid", progid);
    DbbArrowButton proSort = new DbbArrowButton(progid, prochnk);
    sortPanel_.addWidget(proSort);

    String ra = "RA";
    DbbSqlChunk rachunk = new DbbSqlChunk(tp_table, "ra", ra);
    DbbArrowButton raAb = new DbbArrowButton(ra, rachunk);
    sortPanel_.addWidget(raAb);

    String dec = "Dec";
    DbbSqlChunk decchunk = new DbbSqlChunk(tp_table, "dec", dec);
    DbbArrowButton decAb = new DbbArrowButton(dec, decchunk);
    sortPanel_.addWidget(decAb);


    String seeing = "Seeing";
    DbbSqlChunk seeChunk = new DbbSqlChunk(cs_table, "seeing", seeing);
    DbbArrowButton seeAb = new DbbArrowButton(seeing, seeChunk);
    sortPanel_.addWidget(seeAb);

    String airmass = "Airmass";
    DbbSqlChunk airChunk = new DbbSqlChunk(cs_table, "airmass", airmass);
    DbbArrowButton airAb = new DbbArrowButton(airmass, airChunk);
    sortPanel_.addWidget(airAb);


    String fli = "FLI";
    DbbSqlChunk fliChunk = new DbbSqlChunk(cs_table, "fli", fli);
    DbbArrowButton fliAb = new DbbArrowButton(fli, fliChunk);
    sortPanel_.addWidget(fliAb);

    String moondis = "MoonDis";
    DbbSqlChunk moonChunk = new DbbSqlChunk(cs_table, "moon_distance", moondis);
    DbbArrowButton moonAb = new DbbArrowButton(moondis, moonChunk);
    sortPanel_.addWidget(moonAb);

    String skytran = "SkyTran";
    DbbSqlChunk skyChunk = new DbbSqlChunk(cs_table, "sky_transparency", skytran);
    DbbArrowButton skyAb = new DbbArrowButton(skytran, skyChunk);
    sortPanel_.addWidget(skyAb);

    // Add rank class button here

    String rankClass = "RankClass";
    DbbSqlChunk rankChunk = new DbbSqlChunk(sr_table, "rank_class", rankClass);
    DbbArrowButton rankAb = new DbbArrowButton(rankClass, rankChunk);
    sortPanel_.addWidget(rankAb);


    String EXECTIME = "ExecTime";

    DbbSqlChunk execTimeDC = new DbbSqlChunk(ob_table,"execution_time",EXECTIME);
    DbbArrowButton execTimeAB = new DbbArrowButton(EXECTIME, execTimeDC);
    sortPanel_.addWidget(execTimeAB);

  
    // The sort panel is registered twice, the second time with an extra true flag.
    view_.setSortPanel(sortPanel_, "West");
    view_.setSortPanel(sortPanel_, "West", true);
  }


  /**
  * Mark selected items with given status
  */
  private void markStatus(int status)
  {  
    // status is an index into QueueView.markLabels, as passed by the popup menu.
    long[] ids = getSelectedOBIDs(false);

      ObjectManager.getObjectManager();
      boolean doMarkStatus = true;
      // Statuses that take OBs out of all queues need confirmation. JOptionPane.OK_OPTION and
      // YES_OPTION share the value 0, so OK goes ahead, while Cancel or closing the dialog leaves
      // the OBs untouched.
      if ( QueueView.isNotQueueableStatus(status) )
      {
        int confirm =  JOptionPane.showConfirmDialog(getParentFrame(),
         "Setting OBs to status '" + QueueView.markLabels[status] + "'\n" + "will remove them from all queues." + "\nDo you wish to continue?",
        "Setting Status", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);

        if ( confirm != JOptionPane.YES_OPTION )
          doMarkStatus = false;
      }
      if (doMarkStatus)
      {
       try
       {
        // Both failure types are shown in an error dialog and logged; nothing is refreshed or
        // retried here.
        QueueView.markStatus(ids, status);
       }
       catch (ObjectIOException ex)
       {
          String msg = "Error: " + ex.getMessage();

          JOptionPane.showMessageDialog(getParentFrame(), msg, "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE);
          stdlog_.error(ex);
       }
       catch (ObjectNotFoundException ex)
       {
         String msg = "Error: " + ex.getMessage();

         JOptionPane.showMessageDialog(getParentFrame(), msg, "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE);
         stdlog_.error(ex);
       }
      }

  }
  //*********************************************************************************

  private class SortTerminatedListener implements DbbSortTerminatedListener
  {
    SortTerminatedListener(){}
    public void sortTerminatedAction( DbbSortTerminated ev)
    {
      // After a user sort, the table's order becomes the queue's order. The order-dirty flag is
      // raised, the queue's list is replaced with getQueueItems(), and the sort criteria are saved
      // into the table model.
      setOrderDirtyFlag(true);
      stdlog_.debug("ot.gui.QueueItemsBView: !!!!!!! Setting sorted list");
      queue.setQueueList( getQueueItems());
      view_.getTable().saveSortCriteriaToModel();
    }
  }
  //*********************************************************************************

  /**
   * QueryTerminated listener, called when a query has terminated.
   */
  private class QueryTerminatedListener implements DbbQueryTerminatedListener
  {


    QueryTerminatedListener()
    {}

    /**
     * Runs when a query finishes; setCurrentSelection brings the selection state in line with the
     * newly loaded rows.
     */
    public void queryTerminatedAction(DbbQueryTerminated qtev)
    {

      // Make sure the display is in the correct status
     setCurrentSelection();
    }
  }



    //******** OTQueueBrowserView popup menu *************

   public static class PopupListener extends MouseAdapter
   {
      /**
       * The menu is rebuilt on each press, so its entries always follow the current
       * QueueView.markLabels.
       */
      JPopupMenu popup;
      private QueueItemsBView owner;

      public void mousePressed(MouseEvent e)
      {
         if (e.getID() == MouseEvent.MOUSE_PRESSED)
         {
           createPopupMenu();
           popup.show(e.getComponent(), e.getX(), e.getY());
         }
      }

      private void createPopupMenu()
      {
         popup = new JPopupMenu();
         for (int i=0; i < QueueView.markLabels.length; i++)
         {
            JMenuItem menuItem = new JMenuItem(QueueView.markLabels[i]);
            popup.add(menuItem);
            // The loop index is copied into a final local so the anonymous listener can capture
            // it; entry i therefore marks the selection with status i.
            final int index = i;
            menuItem.addActionListener
            (  new ActionListener()
               {
                 public void actionPerformed(ActionEvent e)
                 {
                   owner.markStatus(index);
                 }
               }
            );
         }

      }

      public PopupListener(QueueItemsBView owner)
      {
        this.owner = owner;
      }

   }

   //**** Listener with reference to QueueBrowserView  for Revert button
  private class ReloadActionListener implements ActionListener
  {
    QueueItemsBView qbView_;
    protected ReloadActionListener(QueueItemsBView qbView)
    {
     qbView_ = qbView;
    }

    public void actionPerformed(ActionEvent ev)
    {
       // Each Revert click creates a fresh ReloadQueueAction for this view and passes it the event
       // directly.
       ReloadQueueAction reloadQueueAction = new ReloadQueueAction(qbView_, "Revert");
       reloadQueueAction.actionPerformed(ev);
    }
  }

 // Static classes used for the Copy and Paste actions

  private static class CopyActionListener extends AbstractAction
  {
    /**
     * The static nested actions reach the view only through this owner reference, which is set
     * once in the constructor.
     */
    private QueueItemsBView owner;

    public CopyActionListener(QueueItemsBView owner)
    {
       super("Copy");
       this.owner = owner;
    }

     public void actionPerformed(ActionEvent e)
     {
         // Copies the owner's current selection at the moment of the click.
         owner.copyToOTClipboard();
     }

  }

  private static class PasteActionListener extends AbstractAction
  {
         private QueueItemsBView owner;

         public PasteActionListener(QueueItemsBView owner)
         {
           super("Paste");
           this.owner = owner;
          }
         public void actionPerformed(ActionEvent e)
         {
             // The pasted ids go through appendOBs, so ids already in the queue are reported
             // rather than added twice.
             owner.pasteFromOTClipboard();
         }
   }



  /**
   * Static, so all instances share these panels, and each call to buildColumns, buildRows or
   * buildSort replaces the panel that every view sees.
   */
  static DbbPanel colPanel_, rowPanel_, sortPanel_;
}
