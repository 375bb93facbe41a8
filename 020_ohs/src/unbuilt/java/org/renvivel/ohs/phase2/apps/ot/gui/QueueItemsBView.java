/*
 * Shows the observation blocks of one queue in a database-browser table and keeps three things in
 * step: the Queue model, a temporary schedule-items table and the displayed rows.
 * createNormalQueue runs the build in order: the constructor creates the browser, listeners and
 * actions, then the column, selection and sort panels are built, then the toolbar, then the outer
 * panel that holds both. Appending, removing and reordering OBs are written through QueueManager
 * and mirrored into the Queue object. Each is followed by a requery through sqlStartAction, with
 * the sequence sort fired first when a sort panel exists. OB events from QueueManager
 * resynchronise sequences and refresh row status on the Swing event thread, and
 * makeComponentsAavailableForGC removes those registrations when the view is dropped.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.ContainerDataType;
import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.core.dbb.client.DbbHHMMDateTime;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSortTerminated;
import org.renvivel.ohs.core.dbb.client.DbbSortTerminatedListener;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.MoonDistance;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.phase1.CommentType;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.dfs.phase2.MaskStatusType;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.dfs.phase2.QueueItem;
import org.renvivel.ohs.dfs.phase2.Readme;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.actions.CopyToClipboardAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DeselectAllAction;
import org.renvivel.ohs.phase2.apps.ot.actions.PasteToClipboardAction;
import org.renvivel.ohs.phase2.apps.ot.actions.RemoveQueueItemsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;

/**
 * GUI View of a Queue Items.
 *
 */

public class QueueItemsBView implements OBContainer, QueueContainer, OBListener, TableMenuEnable, TreeViewUpdate {

  /**
   * Header of the optional readme status column. refreshReadmeStatus and getReadmeStatusColIndex
   * find the column by this exact string, and buildColumns offers it only for the usd role.
   */
  private static final String README_STATUS_COLUMN = "Readme Status";
  static Logger LOG = Logger.getLogger(QueueItemsBView.class);

  private Action removeAction_;

  /**
   * Static, so every instance shares this one window. appendOBs uses it to list the OB ids that
   * were already in the queue when more than one is rejected.
   */
  private static TextDisplayWidget log_ = new TextDisplayWidget("Append Queue Items Report");

  private PasteToClipboardAction pasteActionListener;

  private CopyToClipboardAction copyActionListener_;

  /**
   * Sequence Widget
   */
  protected DbbArrowButton seqWidget;

  /**
   * SelectedColumns DbbPanel
   */
  protected static DbbPanel colPanel_;

  /**
   * Selected Rows DbbPanel
   */
  protected static DbbPanel rowPanel_;

  /**
   * Sort Panel
   */
  protected static DbbPanel sortPanel_;

  private JPanel outerPanel;

  /**
   * Holds the display, move, execution, export and history actions used by the toolbar and
   * setEnabled. It is created in createActions, so it is null until the constructor has reached
   * that step.
   */
  ActionContainer actionContainer;

  /**
   * Default OB ID column chunk, always queried, kept in a field after buildColumns registers it
   * with the engine.
   */
  private DbbSqlChunk obIDChunk;

  /**
   * Queue currently shown. Its id feeds the Queue ID selection field, so after setQueue the field
   * needs setDbbQueueId and a requery before the table matches the new queue.
   */
  private Queue queue;

  private OBTreeView tree_;

  /**
   * Outer browser wrapper through which rows are read, selected and requeried. dbbView_ holds the
   * inner DbbView taken from it.
   */
  private OTDbbView view;

  private DbbView dbbView_;

  protected JToolBar toolBar_;

  /**
   * Kept so removeListeners can detach the same instance that initView registered.
   */
  private TableListSelectionListener listListener_;

  private ListSelectionListener treeViewClearer_;

  private DeselectAllAction deselectAllAction;

  private ShowFindingChartsAction findingChartAction;

  /**
   * Disabled selection field whose value limits the query to this queue's rows. buildRows,
   * updateView and setDbbQueueId write the queue's table id into it.
   */
  private DbbTextField queueIDTF;

  /**
   * create a Queue dbb and toolbar for normal Queue
   */
  public static QueueItemsBView createNormalQueue(Queue newQueue, OBTreeView tree) {

    // Order matters. The panel build reads the view created by the constructor, the toolbar uses
    // the actions from createActions, and buildStructure needs the toolbar and then disables those
    // actions.
    QueueItemsBView queueDbbView = new QueueItemsBView(newQueue, tree);

    queueDbbView.createNormalDbbPanel();

    queueDbbView.buildQueueToolBar();

    queueDbbView.buildStructure();

    return queueDbbView;

  } // createNormalQueue

  /**
   * A failure in any of the three builds is shown in an error dialog and construction goes on, so
   * the view can appear with panels only partly built.
   */
  private void createNormalDbbPanel() {
    try {
      buildColumns();
      buildRows();
      buildSort();

    } catch (Exception e) {
      MsgManager.errDialog(e);
    }
  } // createNormalDbbPanel

  public void addJustifyAction(OrangEngine engine) {
    // Adds a "Justify Ranking" summary button. Its action works on this view's table with the
    // given engine.
    Action justify = new org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction(view, view.getJTable(), false,
        "Justify Ranking", engine);
    JButton justifyBtn = new JButton("Justify Ranking");
    justifyBtn.setAction(justify);
    view.getDbbView().addSummaryButton(justifyBtn);
  }

  public QueueItemsBView(Queue newQueue, OBTreeView tree) {
    // Checked only when assertions are enabled. With them off, a null queue or tree gets through
    // and fails later.
    assert newQueue != null && tree != null : MsgManager.errmsg("queue must be not null");

    // Exceptions from building the view or actions are shown in a dialog instead of thrown, which
    // leaves the object partly initialised.
    try {
      
      initView(newQueue, tree);

      createActions();

    } catch (Exception e) {
      MsgManager.errDialog(e);
    }

  } // QueueItemsBView

  /**
   * initializes the Queue view and databased browser
   */
  protected void initView(Queue newQueue, OBTreeView tree) throws SQLException {

    queue = newQueue;

    tree_ = tree;

    OTDbbView dbbView = new OTDbbView();
    dbbView.init();
    setView(dbbView);

    // view must be set first, because the inner DbbView is read from it.
    setDbbView(view.getDbbView());

    // Two separate list-selection listeners are registered, and both are kept in fields for
    // removal in removeListeners.
    listListener_ = new TableListSelectionListener(this);
    getDbbView().addListSelectionListener(listListener_);

    treeViewClearer_ = new TreeViewClearer(this);
    getDbbView().addListSelectionListener(treeViewClearer_);

    // Detaches the table's own sort listener. Ordering then comes from the sort panel, whose
    // finished sorts reach SortTerminatedListener.
    getDbbView().getTable().removeSortListener();

    // Registers for OB events delivered to obPropertyChange. Until removeListeners undoes this,
    // QueueManager keeps a reference to this view.
    QueueManager.addOBListener(this);
  } // initView

  private void setView(OTDbbView view_) {
    view = view_;
  }

  /**
   * sets the DbbView
   */
  private void setDbbView(DbbView dbbView) {
    dbbView.getTable().getTable().setName("tableOBsInQueue");
    dbbView_ = dbbView;
  } // setDbbView

  /**
   * adds an action to display the view in text format
   */
  public void addDisplayTextAction(JFrame frame) {
    getDbbView().addDisplayTextAction(frame, "Text View", queue.getName(), queue.getName());
  } // addDisplayTextAction

  // ///////////////////////////////
  // Public Methods Section
  // ///////////////////////////////

  /**
   * Adds an action to display the view in text format.
   * @param comp
   *          Parent component.
   */
  public void addDisplayTextAction(JComponent comp) {
    getDbbView().addDisplayTextAction(comp, "Text View", queue.getName(), queue.getName());
  }

  /**
   * Populates the main panel of the view.
   */
  private void buildStructure() {

    outerPanel = new JPanel(new BorderLayout());

    // toolBar_ must already exist, which is why buildQueueToolBar runs before buildStructure.
    outerPanel.add(toolBar_, BorderLayout.NORTH);

    outerPanel.add(getDbbView(), BorderLayout.CENTER);

    // After each finished sort, the listener reorders the Queue to match the table's new row
    // order.
    getDbbView().addSortTerminatedListener(new SortTerminatedListener());

    addDisplayTextAction(view.getJTable());
    // The view starts with its row actions disabled; a later setEnabled(true) turns them on.
    setEnabled(false);
  } // buildStructure

  /**
   * saves current queue to the database.
   */
  public void saveQueue(Queue queue) {

    // delete present items and append the queue once again.
    deleteQueueItems();
    // deleteQueueItems takes its ids from the rows now displayed, so it must run before
    // appendQueueItems replaces the list and requeries. The stored queue is rewritten whole, not
    // compared item by item.
    appendQueueItems(queue.getQueueList());

  } // saveQueue

  /**
   * create the actions
   */
  protected void createActions() {
    // A new JFrame, never shown, is passed to the container as its frame.
    actionContainer = new ActionContainer(new JFrame(), view, queue, tree_, this);
    deselectAllAction = new DeselectAllAction(getDbbView());
    findingChartAction = new ShowFindingChartsAction(view, view.getJTable(), false);
    pasteActionListener = new PasteToClipboardAction(this);
    removeAction_ = new RemoveQueueItemsAction(this);
    copyActionListener_ = new CopyToClipboardAction(view);
    // Removes the summary buttons' start-query listener. Queries here are started by this class
    // through view.sqlStartAction.
    getDbbView().getSummaryButtons().removeStartQueryListener();
  } // createActions

  public void removeOBs(Integer[] selectedOBIDs) {
    try {

      // Runs four steps in order: remove the rows from the temporary schedule-items table, from
      // the display, from the Queue's item list, and clear the tree view if it shows one of them.
      // A database failure stops before the display or Queue changes and is announced against the
      // table.
      QueueManager.deleteOBsFromQueueTable(selectedOBIDs, queue.getId(), DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);

      view.removeSelectedOBs(selectedOBIDs);

      // refresh queue items in Queue

      TreeSet<Integer> obIdSet = new TreeSet<Integer>();
      // The TreeSet collapses repeated ids before they are passed to the Queue.
      Collections.addAll(obIdSet, selectedOBIDs);

      queue.removeQueueItems(obIdSet);

      // refresh view if one of its elements is deleted from queue
      if (tree_ != null && tree_.getOB() != null) {
        // Stops at the first match, since one tree reset with null OB and run is enough.
        for (int i = 0; i < selectedOBIDs.length; i++) {
          if (tree_.getOB().getObId() == selectedOBIDs[i]) {
            tree_.updateView(null, null);
            break;
          }
        }
      }

    } catch (ObjectIOException e) {
      ErrorMessages.announceIOError(view.getJTable(), e);
    }
  }

  public void refreshReadmeStatus(long runId, String status) {
    // Writes status into the readme cell of each row whose hidden Run Id equals runId. Example:
    // runId 42 found in rows 0 and 3 sets both cells. It returns at once when the column is
    // absent, for instance when the user has not ticked it or the role lacks it.
    int colIndex = getReadmeStatusColIndex();
    if (colIndex == -1) {
      return;
    }
    int[] rows = getDbbView().getRowsFromColumnName(new Long(runId), "Run Id");
    for (int i = 0; i < rows.length; i++) {
      view.setValueAt(status, rows[i], README_STATUS_COLUMN);
    }
  }

  public int getReadmeStatusColIndex() {
    JTable table = getDbbView().getTable().getTable();
    TableColumnModel tblMdl = table.getColumnModel();
    try {
      // getColumnIndex throws IllegalArgumentException when no column has this identifier, which
      // becomes -1. Otherwise the model position plus one is returned. Example: the column at
      // index 4 gives 5. The caller only checks for -1.
      int colIndex = tblMdl.getColumnIndex(README_STATUS_COLUMN);
      colIndex++;
      return colIndex;
    } catch (IllegalArgumentException e) {
      return -1;
    }
  }

  private void removeToolBarButtons() {
    // Always takes index 0 until getComponentAtIndex reports nothing there, which empties the
    // toolbar. The cast holds for the buttons JToolBar.add(Action) creates in buildQueueToolBar.
    while (toolBar_.getComponentAtIndex(0) != null) {
      JButton c = (JButton) toolBar_.getComponentAtIndex(0);
      if (c != null) {
        toolBar_.remove(c);
      }
    }
  }

  public void finalize() throws Throwable {
    // Only logs when the instance is finalised, which shows whether a discarded view was actually
    // collected.
    LOG.info("FINALIZE - - ot.gui.QueueItemsBView - - FINALIZE");
    super.finalize();
  } // finalize

  private void removeListeners() {
    getDbbView().removeListSelectionListener(listListener_);
    getDbbView().removeListSelectionListener(treeViewClearer_);

    QueueManager.removeOBListener(this);
  } // removeListeners

  /**
   * Teardown before a view is dropped: the glass pane mouse listener, the toolbar buttons, both
   * selection listeners, the QueueManager registration and the execution action's subscription, so
   * none of them keeps the view reachable.
   */
  public void makeComponentsAavailableForGC() {

    getDbbView().removeGlassPaneMouseListener();

    removeToolBarButtons();

    removeListeners();

    getActionContainer().getExecutionAction().unsubscribe();

  } // makeComponentsAavailableForGC

  /**
   * Returns the top parent Frame of the View
   */
  public JFrame getParentFrame() {
    // Casts without a check. A non-JFrame ancestor throws ClassCastException, and a view not yet
    // placed in a window gives null.
    Container c = getDbbView().getTopLevelAncestor();
    LOG.debug("ot.gui.QueueItemsBView: " + c);
    return (JFrame) c;
  } // getParentFrame

  public long[] getSelectedOpenQueueIds() {
    // The view always shows exactly one queue, so the array holds that single id.
    long[] ids = new long[1];
    ids[0] = queue.getId();
    return ids;
  } // getSelectedOpenQueueIds

  /**
   * Builds the toolbar with the queue actions.
   */
  protected void buildQueueToolBar() {

    toolBar_ = new JToolBar();

    // Buttons appear in the order added; most actions come from the action container, the rest
    // from createActions.
    toolBar_.add(getActionContainer().getDisplayAction());

    toolBar_.add(removeAction_);

    toolBar_.add(getActionContainer().getMoveUpAction());

    toolBar_.add(getActionContainer().getMoveDownAction());

    toolBar_.add(getActionContainer().getExecutionAction());

    toolBar_.add(copyActionListener_);

    toolBar_.add(pasteActionListener);

    toolBar_.add(getActionContainer().getExportAction());

    toolBar_.add(getActionContainer().getHistoryAction());

    toolBar_.add(findingChartAction);

  } // buildQueueToolBar

  /**
   * enables/disables this view.
   */
  public void setEnabled(boolean enabled) {

    getActionContainer().getDisplayAction().setEnabled(enabled);
    deselectAllAction.setEnabled(enabled);
    getActionContainer().getExecutionAction().setEnabled(enabled);
    getActionContainer().getMoveUpAction().setEnabled(enabled);
    getActionContainer().getMoveDownAction().setEnabled(enabled);
    copyActionListener_.setEnabled(enabled);
    pasteActionListener.setEnabled(true);
    getActionContainer().getExportAction().setEnabled(enabled);
    findingChartAction.setEnabled(enabled);

  } // setEnabled

  public Action getRemoveAction() {
    return removeAction_;
  } // getRemoveAction

  /**
   * sets the new queue and reloads the view
   */
  public void updateView(Queue newQueue) throws SQLException {

    // Order matters: swap the queue, point the Queue ID field at it, restore the sequence sort,
    // then requery so the table loads the new queue's rows.
    queue = newQueue;

    // The field holds the table id that Config derives from the queue's unique id, not the unique
    // id itself.
    queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(queue.getId())));

    // if is sorted by last column reset the sorter criteria to the defaults
    if (getDbbView().getSortPanel() != null) {
      // Drops whatever sort the user chose and fires the sequence button again, so rows reload in
      // stored queue order.
      getDbbView().getSortPanel().reset();
      seqWidget.actionPerformed(new ActionEvent(this, 0, null));
    }// if
    view.sqlStartAction();
  } // updateView

  public void appendOBtoES() {

    // Appends the selected OB ids and types to the shared execution sequence view and requeries
    // that view. This view is left unchanged.
    ExecutionSequenceBView execView = ExecutionSequenceBView.getInstance();
    execView.appendOBs(view.getAllSelectedOBIdTypes());
    execView.sqlStartAction();

  } // appendOBtoES

  /**
   * appends the OBs given in obIds into the database table
   */
  public boolean appendOBs(List<Integer> obIds) {

    Set<Integer> setOBIDs = new TreeSet<Integer>();
    // Null or empty input gives a warning and false, with nothing written.
    if ((obIds == null) || (obIds.size() == 0)) {
      ErrorMessages.announceWarn("Select OB first.");
      return false;
    }
    StringBuffer messageBuffer = new StringBuffer();
    int numFailed = 0;
    // Sorts ids into those already queued, which are reported, and new ones, which are written.
    // Example: [5, 7, 9] with 7 queued writes {5, 9}, warns "OB 7 already inserted into the Queue"
    // and returns true. If 7 and 9 were both queued, the shared window lists 7 and 9 on separate
    // lines.
    for (Integer obId : obIds) {
      if (queue.inQueueItems(obId)) {
        // A newline goes only between ids, so the list has no leading blank line.
        if (numFailed >= 1) {
          messageBuffer.append("\n");
        }
        messageBuffer.append(obId);
        numFailed++;
      } else {
        setOBIDs.add(obId);
      }
    }

    // insert OB list into database and refresh table
    if (setOBIDs.size() > 0) {
      // Marks the queue as changed, so the next OB event in obPropertyChange also rewrites the
      // displayed rows' sequences through QueueManager.
      queue.setUpdate(true);
      try {
        // Passes the queue's existing unique OB ids and the current row count along with the new
        // ids; the Queue is updated only after the write succeeds.
        QueueManager.appendObsToQueue(queue, queue.getAllUniqueOBIds(), setOBIDs, getDbbView().getRows());
        queue.appendQueueItems(setOBIDs);

        // if it is sorted by last column reset the sorter criteria to the defaults
        if (getDbbView().getSortPanel() != null) {
          getDbbView().getSortPanel().reset();
          seqWidget.actionPerformed(new ActionEvent(this, 0, null));
        } // if

        view.sqlStartAction();
      }

      catch (ObjectIOException e) {

        LOG.error(e);
        // Clearing the set makes the method return false. The duplicate warnings below are still
        // shown.
        setOBIDs.clear();
      }

    }
    // announce failure to append OB to user
    if (numFailed == 1) {
      String message = "OB " + messageBuffer.toString() + " already inserted into the Queue";
      ErrorMessages.announceWarn(message);
    }

    if (numFailed > 1) {
      log_.clearTextArea();
      String message = "The following OBS are already inserted into the queue\n" + messageBuffer.toString();
      log_.setTextArea(message);
      log_.setVisible(true);
    }
    // Returns true if at least one new OB was appended; false when the database call failed.
    if (setOBIDs.size() > 0) {
      return true;
    }
    return false;
  } // appendOBs

  /**
   * deletes the present view queue items from the database table
   */
  public void deleteQueueItems() {
    try {
      // Deletes by the ids now displayed, not by the Queue's own list. A failure is only logged,
      // so saveQueue goes on to append.
      QueueManager.deleteOBsFromQueueTable(view.getAllIds(), queue.getId(), DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
    }

    catch (ObjectIOException e) {

      LOG.error(e);
    }

  } // deleteQueueItems

  /**
   * appends the queue items to the present view queue items
   */
  public boolean appendQueueItems(List<QueueItem> queueItems) {

    // The Queue's list is replaced before the write, so the model changes even if the database
    // call fails. The method returns true in every case.
    queue.setQueueList(queueItems);
    try {
      QueueManager.appendQueueItemsToQueue(queue);
    }

    catch (ObjectIOException e) {

      LOG.error(e);
    }

    if (getDbbView().getSortPanel() != null) {
      // Unlike updateView and appendOBs, the sort panel is not reset before the sequence button
      // fires.
      seqWidget.actionPerformed(new ActionEvent(this, 0, null));
    }

    view.sqlStartAction();

    return true;
  } // appendQueueItems

  /**
   * appends the queue items and deletes the previus ones to the present view queue items
   */
  public boolean deleteAndAppendQueueItems(List<QueueItem> queueItems) {

    queue.setQueueList(queueItems);
    try {
      // Same flow as appendQueueItems, except that QueueManager removes the stored items and
      // inserts the new list in one call.
      QueueManager.deleteAndInsertObs(queue);
    }

    catch (ObjectIOException e) {

      LOG.error(e);
    }

    if (getDbbView().getSortPanel() != null) {
      seqWidget.actionPerformed(new ActionEvent(this, 0, null));
    }

    view.sqlStartAction();

    return true;
  } // deleteAndAppendQueueItems

  // building DbbView layout elements section //
  /**
   * Method buildColumns
   * @throws NotBoundException
   * @throws MalformedURLException
   * @throws RemoteException
   * @throws SQLException
   */
  private void buildColumns() throws NotBoundException, MalformedURLException, SQLException, RemoteException {

    // These icons are given to the ContainerDataType renderer, which the table uses for columns
    // typed with that class, such as Container below.
    Icon group = OTAppConfig.getAppConfig().getIconGroupSmall();
    Icon timelink = OTAppConfig.getAppConfig().getIconTimeLinkSmall();
    Icon concatenation = OTAppConfig.getAppConfig().getIconConcatSmall();
    // tell to the table what I want to put into the container column
    dbbView_.getTable().putColToRendererMapping(ContainerDataType.class,
        new ContainerDataType(timelink, group, concatenation));

    // default column with the OB id
    String label_name = "OB ID";
    String column_name = "ob_id";
    obIDChunk = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name);
    DbbSqlEngine engine = getDbbView().getSqlEngine();
    engine.addDefaultColumnsChunk(obIDChunk);

    /**
     * Add the OB status column as a default column
     */
    column_name = "status";
    label_name = "Status";
    // Chunks registered with addDefaultColumnsChunk are part of every query. The checkboxes added
    // to colPanel_ are optional columns the user picks.
    engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name));

    column_name = "run_id";
    label_name = "Run Id";
    engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name));

    column_name = "parent_type";
    label_name = "Container";
    engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, column_name, label_name,
        ContainerDataType.class));
    
    label_name = "node_id";
    column_name = "node_id";
    // node_id and idx are queried but hidden, as are Queue ID and Run Id at the end. Hidden
    // columns still hold data, so refreshReadmeStatus can match rows by Run Id.
    engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksNodesTable, column_name, label_name,
        Integer.class));
    
    dbbView_.hideColumn(label_name);

    String labelString = "Container ID";
    String columnNameString = "parent_id";
    engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, columnNameString, labelString));

    // add to the DbbPanel the possible columns to be selected
    colPanel_ = new DbbPanel("Selected Columns", 7);

    label_name = "idx";
    column_name = "idx";
    engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, column_name, label_name,
        Integer.class));
    dbbView_.hideColumn(label_name);

    label_name = "OB Name";
    column_name = "item_name";
    // The class argument on some chunks, such as CommentType, DbaseRA or DbbExecutionTime, gives
    // the column's value type in the table.
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
        label_name)));

    column_name = "user_comments";
    label_name = "OB Comment";
    DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name,
        CommentType.class);
    DbbCheckBox w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);

    column_name = "inst_comments";
    label_name = "Inst Comment";
    c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name,
        CommentType.class);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);

    label_name = "Prog.ID";
    column_name = "progid";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name,
        label_name, String.class)));

    label_name = "P/P factor";
    column_name = "push_pull_rank_class";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name,
        label_name, String.class)));

    label_name = "Last Name";
    column_name = "username";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase1SelectStmt.accountsTable, column_name,
        label_name)));

    label_name = "Target";
    column_name = "item_name";
    c = new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name, label_name);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);

    label_name = "RA";
    column_name = "ra";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name,
        label_name, DbaseRA.class)));

    label_name = "Dec";
    column_name = "dec";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name,
        label_name, DbaseDec.class)));

    label_name = "Instrument";
    column_name = "instrument";
    c = new DbbSqlChunk(Phase2SelectStmt.obsDescriptionsTable, column_name, label_name);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);

    label_name = "Templ";
    column_name = "item_name";
    c = new DbbSqlChunk(Phase2SelectStmt.templateSignTable, column_name, label_name);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);

    label_name = "Seeing";
    column_name = "seeing";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
        label_name)));

    label_name = "Twilight";
    column_name = "twilight";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
        label_name)));

    label_name = "SkyTran";
    column_name = "sky_transparency";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
        label_name)));

    label_name = "Airmass";
    column_name = "airmass";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
        label_name)));

    label_name = "FLI";
    column_name = "fli";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
        label_name)));

    label_name = "MoonDis";
    column_name = "moon_distance";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
        label_name, MoonDistance.class)));

    label_name = "Strehl";
    column_name = "strehl_ratio";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
        label_name)));

    label_name = "ExecTime";
    column_name = "execution_time";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
        label_name, DbbExecutionTime.class)));

    label_name = "OptElem";
    column_name = "value";
    c = new DbbSqlChunk(Phase2SelectStmt.parametersTable, column_name, label_name);
    w = new DbbCheckBox(label_name, c);
    // The OptElem checkbox carries a second chunk: subtype with operator ">" and value "0" on the
    // parameters table, attached to the same widget as the value column.
    DbbSqlOperator op = null;
    try {
      op = new DbbSqlOperator(">");
    } catch (Exception e) {
      LOG.error(e);
    }
    column_name = "subtype";
    c = new DbbSqlChunk(Phase2SelectStmt.parametersTable, column_name, op, Integer.class);
    c.setValue("0");
    w.addSqlChunk(c);
    colPanel_.addWidget(w);

    label_name = "RankClass";
    column_name = "rank_class";
    c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);
    
    label_name = "QC Grade";
    column_name = "obs_grade";
    colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
        label_name)));

    label_name = "Finding Charts";
    column_name = "fc_name";
    
    // Readme Version and Readme Status are offered only for the usd role. For other roles
    // getReadmeStatusColIndex returns -1 and refreshReadmeStatus does nothing.
    if(OTAppConfig.getAppConfig().isUsdRole()) {

      label_name = "Readme Version";
      column_name = "version";
      c = new DbbSqlChunk(Phase2SelectStmt.readmeTable, column_name, label_name);
      w = new DbbCheckBox(label_name, c);
      colPanel_.addWidget(w);

      column_name = "status";
      c = new DbbSqlChunk(Phase2SelectStmt.readmeTable, column_name, README_STATUS_COLUMN);
      w = new DbbCheckBox(README_STATUS_COLUMN, c);
      colPanel_.addWidget(w);
    }
    
    label_name = "Sidereal Time Start";
    column_name = "start_interval";
    c = new DbbSqlChunk(Phase2SelectStmt.sidTimeIntervalsView, column_name, label_name,
        DbbHHMMDateTime.class);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);

    label_name = "Sidereal Time End";
    column_name = "end_interval";
    c = new DbbSqlChunk(Phase2SelectStmt.sidTimeIntervalsView, column_name, label_name,
        DbbHHMMDateTime.class);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);

    label_name = "Baseline";
    column_name = "baseline_name";
    c = new DbbSqlChunk(Phase2SelectStmt.baselinesTable, column_name, label_name);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);

    label_name = "Ephemeris File";
    column_name = "file_name";
    c = new DbbSqlChunk(Phase2SelectStmt.ephemerisFileTable, column_name, label_name);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);

    label_name = "PWV";
    column_name = "water_vapour";
    c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name, label_name, Integer.class);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);

    label_name = "ATM";
    column_name = "atm";
    c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name, label_name, Integer.class);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);

    
    column_name = "mask_status";
    label_name = "Mask Status";
    c = new DbbSqlChunk(Phase2SelectStmt.masksView, column_name, label_name, MaskStatusType.class);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);
    
    column_name = "mask_slot_num";
    label_name = "Mask Slot";
    c = new DbbSqlChunk(Phase2SelectStmt.masksView, column_name, label_name, String.class);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);
    
    column_name = "adp_index";
    label_name = "Mask Channel";
    c = new DbbSqlChunk(Phase2SelectStmt.masksView, column_name, label_name, String.class);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);
    
    column_name = "bar_code";
    label_name = "Mask Barcode";
    c = new DbbSqlChunk(Phase2SelectStmt.masksView, column_name, label_name, String.class);
    w = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(w);
    
    
    label_name = "Queue ID";
    column_name = "sch_id";
    c = new DbbSqlChunk(Phase2SelectStmt.scheduleItemsTableTmp, column_name, label_name);
    // The Queue ID checkbox is set and its action fired at once, then the box is hidden and, after
    // the panel is installed, its column too. The user therefore cannot untick it.
    DbbCheckBox queueIdWidget = new DbbCheckBox(label_name, c);
    colPanel_.addWidget(queueIdWidget);
    queueIdWidget.set("1");
    queueIdWidget.fireDbbWidgetAction();

    queueIdWidget.setVisible(false);

    view.getDbbView().setColumnsPanel(colPanel_, BorderLayout.NORTH);

    getDbbView().hideColumn("Queue ID");
    getDbbView().hideColumn("Run Id");
  } // buildColumns

  /**
   * Method buildRows
   */
  private void buildRows() {
    // Selection panel with one widget, the fixed queue filter.
    rowPanel_ = new DbbPanel("Selection Criteria", 5);

    DbbSqlOperator op_equal = null;
    try {
      op_equal = new DbbSqlOperator("=");
    } catch (Exception e) {
      LOG.error(e);
    }

    String label_name = "Queue ID";
    String column_name = "sch_id";
    // Filters sch_id with "=" against the queue's table id. The field is filled from the current
    // queue and then disabled, so the user cannot switch the view to another queue.
    DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.scheduleItemsTableTmp, column_name, label_name,
        op_equal, Integer.class);
    queueIDTF = new DbbTextField(label_name, c, true);
    rowPanel_.addWidget(queueIDTF);
    queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(queue.getId())));
    queueIDTF.setEnabled(false);

    getDbbView().setWherePanel(rowPanel_, BorderLayout.NORTH, false);

  } // buildRows

  /**
   * Method buildSort
   */
  private void buildSort() {

    // The sequence button is added first and fired at once, making stored queue sequence the
    // default order. updateView, appendOBs and both append methods fire the same button again
    // before requerying.
    sortPanel_ = new DbbPanel("Sorting Criteria", 1);

    String label_name = "sequence";
    String column_name = "sequence";
    DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.scheduleItemsTableTmp, column_name, label_name);
    seqWidget = new DbbArrowButton(label_name, c, 1);
    sortPanel_.addWidget(seqWidget);
    seqWidget.actionPerformed(new ActionEvent(this, 0, null));

    label_name = "OB ID";
    column_name = "ob_id";
    c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name);
    DbbArrowButton w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "OB Name";
    column_name = "item_name";
    c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "Prog.ID";
    column_name = "progid";
    c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "RA";
    column_name = "ra";
    c = new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "Dec";
    column_name = "dec";
    c = new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "Seeing";
    column_name = "seeing";
    c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "Airmass";
    column_name = "airmass";
    c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "FLI";
    column_name = "fli";
    c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "MoonDis";
    column_name = "moon_distance";
    c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "SkyTran";
    column_name = "sky_transparency";
    c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "RankClass";
    column_name = "rank_class";
    c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "ExecTime";
    column_name = "execution_time";
    c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "Finding Charts";
    column_name = "fc_name";
    c = new DbbSqlChunk(Phase2SelectStmt.findsView, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "Sidereal Time Start";
    column_name = "start_interval";
    c = new DbbSqlChunk(Phase2SelectStmt.sidTimeIntervalsView, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "Sidereal Time End";
    column_name = "end_interval";
    c = new DbbSqlChunk(Phase2SelectStmt.sidTimeIntervalsView, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    label_name = "Baseline";
    column_name = "baseline_name";
    c = new DbbSqlChunk(Phase2SelectStmt.baselinesTable, column_name, label_name);
    w = new DbbArrowButton(label_name, c);
    sortPanel_.addWidget(w);

    getDbbView().setSortPanel(sortPanel_, BorderLayout.WEST);
    // The panel is installed on the west side of the browser.
    getDbbView().setSortPanel(sortPanel_, BorderLayout.WEST, true);
  } // buildSort

  /**
   * Mouse listener that, on every press, builds a new popup of readme status keys and shows it at
   * the pointer.
   */
  public class PopupReadmeStatusListener extends MouseAdapter {

    JPopupMenu popup;

    public void mousePressed(MouseEvent e) {
      if (e.getID() == MouseEvent.MOUSE_PRESSED) {
        createPopupMenu();
        popup.show(e.getComponent(), e.getX(), e.getY());
      }
    }

    private void createPopupMenu() {
      popup = new JPopupMenu();
      popup.setName("popupMenuReadme");
      // A menu item's position in this key array is the status index passed to
      // QueueView.markReadmeStatus.
      String[] items = Readme.statusValues_.keys();
      for (int i = 0; i < items.length; i++) {
        // A final copy of the loop index, so the anonymous listener can capture it.
        final int j = i;        
        JMenuItem crrItem = new JMenuItem(items[i]);
        crrItem.setName("menutItem_" + items[i]);
        popup.add(crrItem);
        crrItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            try {
              // Uses only the first selected OB: OB to scheduling report to observing run, whose
              // readme status is marked with the chosen index. With no selection obIDs[0] throws
              // and is announced like a failed lookup.
              Integer[] obIDs = view.getAllSelectedOBIds();
              ObsBlock ob = QueueManager.getObController().getPhase2Service().findObsBlockLight(obIDs[0]);
              SchedRep schedRep = QueueManager.getObController().getObservingRunService().findSchedRepById(
                  ob.getSchedRepId());               
              ObservingRun obsRun = (ObservingRun) OpcDbaseMgr.getInstance().getDbObj(
                  schedRep.getObsRun().getId(),
                  ObservingRun.class);
              QueueView.markReadmeStatus(obsRun, j, ob.getSchedRepId());
            } catch (Exception e1) {
              ErrorMessages.announceNoObject(view.getTopLevelAncestor(), e1);
            }
          }
        });
      }
    }
  }

  /**
   * @return List<QueueItem>
   */
  public List<QueueItem> getQueueItems() {

    // Builds a new item for each displayed row, in table order, with the row index as its
    // position. Example: rows showing OBs 12, 8 and 30 give (12, id, 0), (8, id, 1), (30, id, 2).
    List<QueueItem> queueItemVec = new ArrayList<QueueItem>();

    Integer[] obIds = view.getAllIds();

    for (int i = 0; i < obIds.length; i++) {
      QueueItem queueItem = new QueueItem(obIds[i], queue.getId(), i);
      queueItemVec.add(queueItem);
    } // for

    return queueItemVec;
  } // getQueueItems

  // ////////////////////////////
  // Protected Classes Section
  // ////////////////////////////

  /**
   * A class to listen if the ascending/descending widget has terminated its sorting procedure and populates the sorting panel.
   */
  protected class SortTerminatedListener implements DbbSortTerminatedListener {

    // ///////////////////////////////
    // Listener Methods Section
    // ///////////////////////////////

    /**
     * The action to perform when the sort button terminates its action.
     */
    public void sortTerminatedAction(DbbSortTerminated ev) {

      // Sort criteria are saved to the model both before and after the Queue is reordered.
      getDbbView().getTable().saveSortCriteriaToModel();

      LOG.debug("ot.gui.QueueItemsBView: !!!!!!! Setting sorted list");

      // Reads the table's new row order and makes the Queue follow it, so later writes use the
      // order the user sorted into.
      List<QueueItem> qList = getQueueItems();

      Integer[] obIdList = new Integer[qList.size()];
      for (int i = 0; i < qList.size(); i++) {
        obIdList[i] = ((QueueItem) qList.get(i)).getObId();
      }
      queue.sortQueueItems(obIdList);

      getDbbView().getTable().saveSortCriteriaToModel();

    } // sortTerminatedAction

  } // SortTerminatedListener

  /**
   * Scans every row's OB ID cell in turn. If a read throws, for example because rows change during
   * the scan, the error is logged and false is returned.
   */
  public boolean containsOB(long obId) {
    boolean found = false;
    try {
      for (int i = 0; i < getDbbView().getRows(); i++) {
        Integer value = (Integer) getDbbView().getValueAt(i, "OB ID");
        if (obId == value.longValue()) {
          found = true;
          break;
        }
      }

    } catch (Exception e) {
      LOG.error("the view is updated from another thread. Found default to false", e);
    }
    return found;
  }

  /**
   * implementation for interface OBListener - passes the value of the event to the refreshViewsStatus method
   */
  public void obPropertyChange(final OBEvent event) {
    try {
      // May run on a thread other than the Swing thread, so the table refresh below is posted with
      // invokeLater.
      Integer[] objMgrObIds = event.getOBsId();
      final Set<Integer> obIds = new TreeSet<Integer>();

      // collect the ids of the OBs carried by the event
      Collections.addAll(obIds, objMgrObIds);

      // needed to synchronize server sequences with client sequences
      if (queue.isUpdate()) {
        // When the queue has pending changes, every displayed id is sent so QueueManager rewrites
        // their sequences in the temporary table.
        Integer[] allIds = view.getAllIds();

        // put all elements from the table into a TreeSet
        Set<Integer> ids = new TreeSet<Integer>();
        Collections.addAll(ids, allIds);

        QueueManager.updateOBsSequences(ids, queue.getId(), DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
      }

      // Refresh JTable content
      if (!event.getValue().equals("Delete")) {
        // Delete events get no refresh here. Any other event value is passed with the collected
        // ids to refreshViewsStatus.
        Runnable runnable = new Runnable() {

          public void run() {

            try {
              view.refreshViewsStatus(obIds, event.getValue());
            } catch (Exception e) {
              LOG.error("", e);
              // Clears the current thread's interrupted flag after logging the failure.
              Thread.interrupted();
            }
          }

        };
        EventQueue.invokeLater(runnable);
      }

    } catch (ObjectIOException e) {
      String message = "Error: " + e.getMessage();
      // A null parent centres the dialog on the screen.
      JOptionPane.showMessageDialog(null, message, "ERROR", JOptionPane.ERROR_MESSAGE);

      LOG.error(e);
    }
  }

  public void updateView(ObsBlock object, SchedRep run) {
    // Forwards to the tree only when one was given.
    if (tree_ != null) {
      tree_.updateView(object, run);
    }
  }

  public OTDbbView getView() {
    return view;
  }

  public Queue getQueue() {
    return queue;
  }

  /**
   * Only swaps the field. Unlike updateView, the Queue ID filter and table still show the old
   * queue until setDbbQueueId and a requery.
   */
  public void setQueue(Queue queue) {
    this.queue = queue;
  }

  public void setDbbQueueId() {
    // Same table-id conversion as in buildRows and updateView.
    queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(queue.getId())));
  }

  public DbbView getDbbView() {
    return dbbView_;
  }

  public JPanel getOuterPanel() {
    return outerPanel;
  }

  public void setOuterPanel(JPanel outerPanel) {
    this.outerPanel = outerPanel;
  }

  public DeselectAllAction getDeselectAllAction() {
    return deselectAllAction;
  }

  public void setDeselectAllAction(DeselectAllAction deselectAllAction) {
    this.deselectAllAction = deselectAllAction;
  }

  public ShowFindingChartsAction getFindingChartAction() {
    return findingChartAction;
  }

  public void setFindingChartAction(ShowFindingChartsAction findingChartAction) {
    this.findingChartAction = findingChartAction;
  }

  public CopyToClipboardAction getCopyActionListener() {
    return copyActionListener_;
  }

  public void setCopyActionListener(CopyToClipboardAction copyActionListener) {
    this.copyActionListener_ = copyActionListener;
  }

  /**
   * @return the pasteActionListener
   */
  public PasteToClipboardAction getPasteActionListener() {
    return pasteActionListener;
  }

  /**
   * @param pasteActionListener
   *          the pasteActionListener to set
   */
  public void setPasteActionListener(PasteToClipboardAction pasteActionListener) {
    this.pasteActionListener = pasteActionListener;
  }

  public TableListSelectionListener getListListener() {
    return listListener_;
  }

  public void setListListener(TableListSelectionListener listListener) {
    this.listListener_ = listListener;
  }

  public void removeSelectedObs() {
    // Takes the selected ids from the view, drops them from the Queue, then passes them to
    // removeOBs for the database, display and tree steps.
    Integer[] selectedObIds = getView().getSelectedIds();

    // refresh queue
    TreeSet<Integer> obIdSet = new TreeSet<Integer>();
    Collections.addAll(obIdSet, selectedObIds);

    getQueue().removeQueueItems(obIdSet);

    removeOBs(selectedObIds);
  }

  public Integer[] getSelectedObs() {
    return getView().getAllSelectedOBIds();
  }

  /**
   * @return the actionContainer
   */
  public ActionContainer getActionContainer() {
    return actionContainer;
  }

  /**
   * Method getObId.
   * @param selectedRow
   * @return Integer
   */
  public Integer getObId(int selectedRow) {
    // Reads the OB ID cell of the given row; the cast requires that cell to hold an Integer.
    return ((Integer) getDbbView().getValueAt(selectedRow, "OB ID"));
  }
}
