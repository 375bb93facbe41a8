package org.renvivel.ohs.p2pp;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerTG1;
import org.renvivel.ohs.dbb.client.DbaseDec;
import org.renvivel.ohs.dbb.client.DbaseRA;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.p2pp.dbb.P2PPView;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.p2ppAppServer.DbbLocalEngineP2PP;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Object view for displaying a list of Phase 1 Targets. Their rows are
 * selectable and they can be copied to observation blocks.
 */
public class Phase1TargetsViewer extends MenuGroups {
  /**
   * Column positions must match the order of the default column chunks added in the constructor: 0
   * is ObsRun, 1 is the programme id, 2 is the target index. rowNumberToId reads columns 1 and 2
   * by these numbers.
   */
  private final static int PROGRAMMEID_COL = 1;
  private final static int INDEX_COL = 2;
  private final static int RUNREFS_COL = 3;

  /**
   * Resolved once, when the class loads, from the configuration for the ObservingRun suffix. All
   * three table factories below use it.
   */
  private final static String DBASE_NAME = Config.getCfg().getDbName(
      ObservingRun.getSuffix());

  private HierarchyView hView_;
  private DbbTextField sqlPeriodField_;
  private TargetDbbView view_;
  private DbbSelectionList selector_;
  private static String colProgId = "programme_id";

  public static DbbSqlTable getTargetTable() {
    return new DbbSqlTable(DBASE_NAME, "",
        "targets");
  }

  public static DbbSqlTable getSchedRepTable() {
    return new DbbSqlTable(DBASE_NAME, "",
        "sched_rep");
  }

  public static DbbSqlTable getObsRunsTable() {
    return new DbbSqlTable(DBASE_NAME, "",
        "obs_runs");
  }

  public static DbbSqlEngine getDbbSqlEngine() throws SQLException {
    return getDbbSqlEngine(getTargetTable(), getSchedRepTable(),
        getObsRunsTable());
  }

  /**
   * Joins obs_runs.programme_id to targets.programme_id, and obs_runs.id to sched_rep.run_id. This
   * lets a single query show a target together with its run's progid.
   */
  private static DbbSqlEngine getDbbSqlEngine(DbbSqlTable targetTable,
      DbbSqlTable schedRepTable, DbbSqlTable obsRunsTable)
      throws SQLException {
    Config cfg = Config.getCfg();

    // The URL is looked up with the ObservationBlock suffix, while the database name uses the
    // ObservingRun suffix.
    DbbSession session = new DbbSession(cfg.getUrl(ObservationBlock
        .getSuffix()), DBASE_NAME, cfg.getDbUserName(), cfg.getDbPassword());

    // join targets and sched_rep through obs_runs
    DbbSqlEngineImpl impl = new DbbSqlEngineImpl(session, false);
    impl.addJoinCondition(obsRunsTable, colProgId, targetTable,
        colProgId);
    impl
        .addJoinCondition(obsRunsTable, "id", schedRepTable, "run_id");

    return impl;
  }

  public Phase1TargetsViewer(HierarchyView hView) throws ObjectIOException {
    hView_ = hView;

    AppConfig appConfig = AppConfig.getAppConfig();
    Config.getCfg();

    DbbSqlEngine engine = null;
    DbbSqlTable targetTable = getTargetTable();
    DbbSqlTable schedRepTable = getSchedRepTable();
    DbbSqlTable obsRunsTable = getObsRunsTable();
    String runIdLabel = "ObservingRun ID";

    setTitle("Phase 1 Targets");

    try {
      
      // With an application server the joins are set up by DbbLocalEngineP2PP; otherwise they come
      // from getDbbSqlEngine above.
      if( appConfig.shouldUseAppServer()) {
        engine = new DbbLocalEngineP2PP( appConfig.getAppServerUrl(),false);
      } else {
        engine = getDbbSqlEngine(targetTable, schedRepTable, obsRunsTable);
      }

      view_ = new TargetDbbView(Media.PHASE1_DB, engine);

      DbbSqlChunk fromChunk = new DbbSqlChunk(schedRepTable, "progid",
          "ObsRun", String.class);
      view_.addDefaultColumnsChunk(fromChunk);

      // The target ID is built from the programme id of the obsrun and
      // the index of the target.
      fromChunk = new DbbSqlChunk(targetTable, colProgId, runIdLabel,
          Integer.class);
      // The programme id and index columns must stay at positions 1 and 2 and hold Integer values,
      // because rowNumberToId casts them to Integer.
      view_.addDefaultColumnsChunk(fromChunk, false);

      fromChunk = new DbbSqlChunk(targetTable, "id", "Index",
          Integer.class);
      view_.addDefaultColumnsChunk(fromChunk, false);

      fromChunk = new DbbSqlChunk(targetTable, "item_name", "Name");
      view_.addDefaultColumnsChunk(fromChunk);
      fromChunk = new DbbSqlChunk(targetTable, "r_a", "RA", DbaseRA.class);
      view_.addDefaultColumnsChunk(fromChunk);
      
      fromChunk = new DbbSqlChunk(targetTable, "dec", "Dec", DbaseDec.class);
      view_.addDefaultColumnsChunk(fromChunk);
      
      fromChunk = new DbbSqlChunk(targetTable, "comments", "Comments");
      view_.addDefaultColumnsChunk(fromChunk);

      // make the panel with the extra where criteria
      DbbPanel panel = new DbbPanel("Selection Criteria",
          3);

      // This hidden field restricts targets.programme_id to a list such as "(101, 205)", built by
      // getSelectedProgrammeIds. It is disabled and invisible, so only updatePeriod changes it.
      DbbSqlOperator inOp = new DbbSqlOperator("IN");
      fromChunk = new DbbSqlChunk(targetTable, colProgId, runIdLabel,
          inOp, Integer.class);

      sqlPeriodField_ = new DbbTextField(runIdLabel, fromChunk);
      panel.addWidget(sqlPeriodField_);

      sqlPeriodField_.setEnabled(false);
      sqlPeriodField_.setVisible(false);

      // set the initial value for the period
      updatePeriod(hView_.getDisplayedPeriod());

      inOp = new DbbSqlOperator("IN");
      fromChunk = new DbbSqlChunk(schedRepTable, "progid",
          runIdLabel, inOp, String.class);

      // The same array serves as both the displayed labels and the SQL values, so a progid is
      // shown exactly as it is queried.
      String[] choiceValues = getOrProgids();
      selector_ = new DbbSelectionList(runIdLabel, fromChunk,
          choiceValues, choiceValues);

      panel.addWidget(selector_);

      view_.setWherePanel(panel, BorderLayout.NORTH);

      // place the panel on the screen
      getContentPane().add(view_);

      // add the Close button to the panel
      addClose();

      addTargetMenu("Synchronise", view_);

      // you can't copy propeties to a calibration block!
      addMenuItem("Duplicate OB",
          new DownloadTargetsAction(this, view_, false));

      // you can't copy propeties to a calibration block!
      addMenuItem("Duplicate OB",
          new DownloadTargetsAction(this, view_, true));

      view_.addObjectSelectionListener(MainWindow.getView());

      view_.addListSelectionListener(new MenuEnabler());

    }

    catch (SQLException e) {
      // Every checked failure from building the engine or the columns is rethrown as an
      // ObjectIOException.
      throw new ObjectIOException(e);
    }

    catch (RemoteException e) {
      throw new ObjectIOException(e);
    }
    catch (NotBoundException e) {
      throw new ObjectIOException(e);
    }
    catch (MalformedURLException e) {
      throw new ObjectIOException(e);
    }
    catch (DbbInvalidSqlOperatorType e) {
      throw new ObjectIOException(e);
    }

  }

  /**
   * Routine called by the AWT and Swing library after the window has become
   * visible. Used for setting the default selection but not for any
   * initialisation routines.
   */
  public void addNotify() {
    // The peer is created first; setDefaultSelection then runs once the window is displayable.
    super.addNotify();
    setDefaultSelection();
  }

  /**
   * Get the programme selected in the hierarchy view and set that as the
   * selected programme.
   */
  public void setDefaultSelection() {
    try {
      Folder folder;
      folder = hView_.getSelectedFolder();

      if (folder == null)
        return; // no folder is selected

      // selector_ is null while the constructor's first updatePeriod call runs.
      if (selector_ == null)
        return; // not created yet

      // A folder without an observing run gets no default selection.
      ObservingRun run = folder.findObsRun();
      if (run != null)
        selector_.set(run.getProgId());
    }

    catch (ObjectIOException e) {
      ErrorMessages.announceIOError(null, e);
      return;
    }

  }

  /**
   * Called when the period is changed.
   * @param period The new period.
   */
  public void updatePeriod(int period) throws ObjectIOException {
    sqlPeriodField_.set(getSelectedProgrammeIds(period));

    // if there are no running programmes for the current period, then
    // the list will be empty!

    if (selector_ != null) {

      // update the programme ids list

      selector_.setListData(getOrProgids());

      // and set the default selection

      setDefaultSelection();
    }
  }

  /**
   * Returns a set of all the programme IDs which are found in the
   * specified period for this OHR.
   */
  private String getSelectedProgrammeIds(int period)
      throws ObjectIOException {
    ObjectManager m = Persistence.getInstance();
    StringBuffer buf = new StringBuffer();

    DirectoryNode[] children = m.getRoot(Media.LOCAL).getDirectories();

    // A period of -1 means no filtering: every local run directory is used.
    if (period != -1) {
      children = selectObsRunDirs(children, period);
    }

    // Worked example: runs with programme ids 101 and 205 give "(101, 205)". With no runs the
    // result is "()".
    buf.append("(");
    boolean first = true;
    for (int i = 0; i < children.length; i++) {
      Folder folder = FolderFactory.getFolder(Media.LOCAL,
          children[i]);
      ObservingRun run = folder.findObsRun();
      if (run == null)
        continue;
      if (!first)
        buf.append(", ");
      first = false;
      buf.append(run.getProgrammeId());
    }
    buf.append(")");

    return buf.toString();
  }

  /**
   * search all the given folders to find all the obsrun folders that
   * are in the specified period.
   */
  public static DirectoryNode[] selectObsRunDirs(DirectoryNode[] dirs,
      int period) {
    /// make a new vector to put all the obsruns into
    Vector vec = new Vector();

    //For each of the nodes, if the contained object is an obs run add
    //the node to the list of children.

    for (int i = 0; i < dirs.length; i++) {
      // Assumes every directory node holds a Folder. Folders without an observing run are skipped.
      Folder folder = (Folder) dirs[i].getObject();

      ObservingRun obsRun = folder.findObsRun();
      if (obsRun != null) {
        if (obsRun.getPeriod() == period) {
            vec.addElement(dirs[i]);
        }
      }
    }

    /////put the selected obs runs into "selectedFolders"
    DirectoryNode selectedFolders[] = new DirectoryNode[vec.size()];
    vec.copyInto(selectedFolders);

    return selectedFolders;
  }

  /**
   * Get an array of programme ids matching the currently selected period
   * from the hierarchy view.
   */
  private String[] getOrProgids() throws ObjectIOException {

    int period = hView_.getDisplayedPeriod();

    DirectoryNode[] roots = Persistence.getInstance().getRoot(
        Media.LOCAL).getDirectories();

    // Sorted in the same way as the hierarchy view, so the selector lists runs in the same order.
    roots = HierarchyView.sortDirNodes(roots);
    
    Vector validRoots = new Vector();

    for (int i = 0; i < roots.length; i++) {

      Folder f = FolderFactory.getFolder(Media.LOCAL, roots[i]);
      ObservingRun or = f.findObsRun();

      // Same period rule as getSelectedProgrammeIds: -1 accepts every run.
      if (or != null && (period == -1 || or.getPeriod() == period)) {
          validRoots.addElement(or.getProgId());
      }

    }

    String[] vals = new String[validRoots.size()];

    validRoots.copyInto(vals);
    return vals;
  }

  /**
   * Table view of the Phase 1 targets.
   */
  public static class TargetDbbView extends P2PPView {

    public TargetDbbView(Media device, DbbSqlEngine engine) {
      super(device, engine);

      // make it so you can't sort on this!

      hideSortButton();
    }

    public Long[] getAllSelected() {

      return rowNumbersToIds(getSelectedRows());
    }

    /** Get all of the keys for all rows NOT for selected rows. */
    public Long[] getAll() {
      // Row numbers 0 to getRows()-1, whatever the current selection.
      int[] rows = new int[getRows()];

      for (int i = 0; i < rows.length; i++)
        rows[i] = i;

      return rowNumbersToIds(rows);

    }

    private Long[] rowNumbersToIds(int[] rows) {
      Long[] units = new Long[rows.length];

      for (int i = 0; i < rows.length; i++) {
        units[i] = new Long(rowNumberToId(rows[i]));
      }

      return units;

    }

    /**
     * Get the key from the table in the database for the object with this row
     * number in the table.
     */
    public long rowNumberToId(int row) {
      // The Phase 1 table key is derived from the programme id and the index, and is then mapped
      // to a unique id for the Target class.
      String progId = ((Integer) getValueAt(row, PROGRAMMEID_COL))
          .toString();
      String index = ((Integer) getValueAt(row, INDEX_COL)).toString();
      long tableId = DbaseHandlerTG1.idForPhase1Target(Integer
          .parseInt(progId), Integer.parseInt(index));

      long uniqueId = Config.getCfg().tableToUniqueId(tableId,
          Target.class);

      return uniqueId;
    }

    public Class getDisplayedObjectClass() {
      return Target.class;
    }

    /**
      * @return the seleted unique id for the target. May be null.
      */
    public Long getSelected() {
      // Only the first selected row is used; null when nothing is selected.
      Long[] vals = getAllSelected();
      if (vals == null || vals.length == 0) {
        return null;
      }

      return vals[0];
    }
  }

  /**
   * Updates the p2pp menu depending on whether it is correct to allow the
   * user to choose a synchronise menu .
   */
  private class MenuEnabler implements ListSelectionListener {

    public void valueChanged(ListSelectionEvent lse) {
      // Intermediate events during a drag are ignored; only the final selection updates the menu.
      if (lse.getValueIsAdjusting()) {
        return;
      }

      ListSelectionModel lsm = (ListSelectionModel) lse.getSource();

      // With an empty selection the minimum index is -1, isSelectedIndex(-1) is false, and the
      // menu is updated with null.
      if (lsm.isSelectedIndex(lsm.getMinSelectionIndex())) {
        ObjectManager mgr = ObjectManager.getObjectManager();

        Long id = view_.getSelected();
        try {
          Target t = (Target) mgr.getBusObj(Media.PHASE1_DB, id,
              Target.class);

          Phase1TargetsViewer.this.setEnabledSynchroniseMenu(t);

        }
        catch (ObjectIOException ioe) {
          ErrorMessages.announceIOError(null, ioe);
        }
        catch (ObjectNotFoundException onfe) {
          ErrorMessages.announceIOError(null, onfe);
        }

      }
      else {

        Phase1TargetsViewer.this.setEnabledSynchroniseMenu(null);
      }
    }
  }

  public static class DownloadTargetsAction extends ActionSuperclass {
    private Phase1TargetsViewer viewer;

    private TargetDbbView view_;
    private boolean downloadAll_ = false;

    public DownloadTargetsAction(Phase1TargetsViewer vwr,
        TargetDbbView view, boolean downloadAll) {
      super(view, downloadAll ? "with All targets"
          : "with Selected targets");

      viewer = vwr;
      this.viewer = vwr;
      downloadAll_ = downloadAll;
      view_ = view;
    }

    public void actionPerformedImpl(ActionEvent ae) {

      // **********check that it is a valid folder view

      MainWindow princWindow = MainWindow.getPrincipalWindow();
      // Switching the folder view to ObservationBlock and comparing class names detects whether it
      // was showing something else. The view stays switched even when the paste is refused.
      FolderGridView folderView = princWindow.getFolderView();

      // get the class of the current displayed object.

      String className = new String(folderView.getDisplayedObjectClass()
          .getName());

      // Must be viewing an OBServationBlock...

      folderView.setDisplayedObjectClass(ObservationBlock.class);

      if (!new String(folderView.getDisplayedObjectClass().getName())
          .equals(className)) {

        JOptionPane.showMessageDialog(princWindow, new Object[] { "You can not paste a Phase 1 Target to a Calibration Block!" }, "Nothing selected", JOptionPane.ERROR_MESSAGE);

        return;
      }

      // must be an observation block selected

      Long parent = folderView.getSelectedObsBlocks();

      // parent is the selected OB's id; only this OB is updated.
      if (parent == null) {
        JOptionPane.showMessageDialog(princWindow, new Object[] { "There are no selected observation blocks.", "Which observation blocks should be updated?" }, "Nothing selected", JOptionPane.ERROR_MESSAGE);

        return;
      }

      // must be some viewable targets!

      if (view_.getRows() <= 0) {

        JOptionPane.showMessageDialog(princWindow, new Object[] { "There are no displayed Phase 1 targets.", "Select 'Query' to update the view." }, "Nothing selected", JOptionPane.ERROR_MESSAGE);

        return;
      }

      // must be some selected targets, or downloadAll enabled

      if (!downloadAll_) {
        int[] selected = view_.getSelectedRows();

        if (selected == null || selected.length == 0) {
          JOptionPane.showMessageDialog(princWindow, new Object[] { "There are no selected Phase 1 targets.", "Select the targets you wish to copy or use 'Download all targets'." }, "Nothing selected", JOptionPane.ERROR_MESSAGE);

          return;
        }
      }
      else // select everthing for downloading!

      {
        // Selecting every row makes the getSelectedRows call in the try block below return all
        // rows, so both modes share one path.
        view_.selectAllRows();
      }

      // check in the persistent object view whether there are too many
      // observation blocks selected!

      Long[] allObjects = folderView.getAllSelected();

      // Only parent, the first selected OB, is updated. The extra selection is only reported to
      // the user.
      if (allObjects.length > 1) {

        String[] message = new String[2];

        message[0] = "There are " + allObjects.length + " observation blocks selected.";
        message[1] = "Please note only the first observation block will be\nduplicated with the selected target(s).\n\nIf you want to copy a target into multiple observation blocks\nuse the Synchronise copy / paste menu option.\n\nAre you sure you want to continue?\n";

        // OK_CANCEL_OPTION yields only OK, CANCEL or CLOSED; every answer except OK aborts.
        switch (JOptionPane.showConfirmDialog(princWindow, message, "Continue with Check-In?", JOptionPane.OK_CANCEL_OPTION)) {
        case JOptionPane.CANCEL_OPTION:
          return;
        case JOptionPane.CLOSED_OPTION:
          return;
        case JOptionPane.OK_OPTION:
          break;
        }
      }
      else {
        String middle = "Are you sure you want to download ";
        if (downloadAll_) {
          middle += "all phase 1 targets";
        } else {
          middle += "selected phase 1 targets";
        }

        String[] message = {  middle,"onto the selected observation block?" };

        switch (JOptionPane.showConfirmDialog(princWindow, message, "Continue with Check-In?", JOptionPane.OK_CANCEL_OPTION)) {
        case JOptionPane.CANCEL_OPTION:
          return;
        case JOptionPane.CLOSED_OPTION:
          return;
        case JOptionPane.OK_OPTION:
          break;
        }
      }

      // always do the first object in the persistent object view.
      // create a new object based on this object type...

      try {
        int[] selected = view_.getSelectedRows();

        if (selected.length > 0) {

          // first make sure the user is authenticated to do this!

          if (!ensureAuthenticated()) {
            return;
          }

          ObservationBlock obsBlock = (ObservationBlock) Persistence.getInstance().getBusObj(Media.LOCAL, parent, ObservationBlock.class);

          // A locked OB is refused before any step runs, so no copy is made.
          if (!obsBlock.isAllowedToModify()) {
            String[] message = new String[2];
            message[0] = "The observation block is locked";
            message[1] = "and may not be updated with target data.";

            JOptionPane.showMessageDialog(princWindow, message, "OB is locked", JOptionPane.ERROR_MESSAGE);
            return;
          }

          // One step is run per selected row; see IncrementalCopyTarget.
          new IncrementalActionAutomaton( new IncrementalCopyTarget( view_, obsBlock, selected), princWindow, "Downloading...");
        }
        else {

          JOptionPane.showMessageDialog(princWindow, new Object[] { "There are no selected targets", "after invalid objects have been excluded.", " ", "None of the targets could be downloaded to this programme." }, "Nothing selected", JOptionPane.ERROR_MESSAGE);
        }
      }
      catch (ObjectNotFoundException e) {
        ErrorMessages.announceNoObject(null, e);
      }
      catch (ObjectIOException e) {
        ErrorMessages.announceIOError(null, e);
      }
    }
  }

  public static class IncrementalCopyTarget implements IncrementalAction {
    private TargetDbbView view_;
    private Media device_;

    private ObservationBlock ob_;

    private DirectoryNode obDir_; // object node of ob
    private int[] selectedRows_;

    public IncrementalCopyTarget(TargetDbbView view, ObservationBlock ob,
        int[] selectedRows) {
      view_ = view;
      selectedRows_ = selectedRows;
      ob_ = ob;

      Persistence dfs = Persistence.getInstance();

      // The media and directory of the original OB are taken once here, so every deep copy made in
      // later steps goes into the same directory.
      device_ = dfs.getMediaFor(ob);
      obDir_ = dfs.getDirectoryFor(ob);

    }

    /**
     * Worked example: with 3 rows, step 1 leaves 2 steps.
     */
    public int getNumStepsRemaining(int step) {
      return selectedRows_.length - step;
    }

    public void startOfAction() {
    }

    public void endOfAction() {
    }

    public void performStep(int step) {
      doCopyOnto(step);
    }

    public void doCopyOnto(int step) {

      ObjectManager mgr = Persistence.getInstance();

      try {

        // If this is the second or more rows we need to clone
        // the ob so as to be able to do more than one at a time.

        if (step > 0) {
          // Step 0 writes into the original OB. Each later step deep-copies the OB from the
          // previous step and overwrites its target, so every row ends up in its own OB.
          ob_ = (ObservationBlock) mgr.deepCopy(device_, obDir_, ob_);
        }

        // now copy the phase 1 target's properties onto the OB's target...

        BusinessObject target = ob_.getTarget();

        long uId = view_.rowNumberToId(selectedRows_[step]);

        // Only the simple properties named by the OB's target are copied from the Phase 1 target.
        String[] properties = target.simpleProperties();

        Target t = (Target) mgr.getBusObj(Media.PHASE1_DB, new Long( uId), Target.class);

        t.copyProperties(properties, target);

      }
      catch (NoSuchMethodException e) {
        // Each failure is reported and performStep returns normally; the step's row is left
        // uncopied.
        ErrorMessages.announceNoObject(null, e);
      }
      catch (IllegalAccessException e) {
        ErrorMessages.announceNoObject(null, e);
      }
      catch (InvocationTargetException e) {
        ErrorMessages.announceNoObject(null, new ObjectIOException(e
            .getTargetException()));
      }
      catch (ObjectNotFoundException e) {
        ErrorMessages.announceNoObject(null, e);
      }
      catch (ObjectIOException e) {
        ErrorMessages.announceIOError(null, e);
      }
    }
  }
}
