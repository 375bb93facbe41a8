package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.BorderLayout;
import java.awt.Container;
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
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.P2PPView;
import org.renvivel.ohs.phase2.apps.p2ppAppServer.DbbLocalEngineP2PP;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * A database view of all phase 1 targets. This class is used to show
 * all the downloaded phase 1 targets. It also provides a selection
 * list to select all targets associated with a given proposal id.
 * <P>
 * The user chooses which programme Id to select, and whether
 * <EM>All</EM> targets or the <EM>Selected</EM> targets should be
 * downloaded onto the selected observation block.
 * <P>
 * Selecting the <EM>With All</EM> menu item will proceed to download every
 * phase 1 target shown in this window onto the observation block
 * selected in the folder view.
 * <P>
 * Selecting the <EM>With Selected</EM> menu item will proceed to download the
 * targets that are selected in this view, onto the observation block
 * selected in the folder view.
 */
public class Phase1TargetsViewer extends MenuGroups {
    /**
     * Column positions in the view's table model, counted from the order the default column chunks
     * are added in the constructor: progid is 0, programme_id is 1 and id is 2. rowNumberToId
     * reads these positions, so adding, removing or reordering chunks before them shifts the
     * columns and breaks id lookup.
     */
    private static final int PROGRAMMEID_COL = 1;
    private static final int INDEX_COL = 2;
    /**
     * This column index is not read anywhere in this class.
     */
    private static final int RUNREFS_COL = 3;

    /**
     * Resolved once when the class loads, from the observing run suffix; every table and session
     * below uses this database name.
     */
    private static final String DBASE_NAME = Config.getCfg()
        .getDbName(ObservingRun.getSuffix());

    /**
     * The database view showing the selected phase 1 targets.
     */
    private TargetDbbView view_;

    /**
     * Hidden field restricting the query to the programme ids of the
     * displayed period.
     */
    private DbbTextField sqlPeriodField_;

    /**
     * The user selectable lists of proposal ids, whose phase 1
     * targets will be displayed on the table.
     */
    private DbbSelectionList selector_;

    /**
     * The associated hierarchy view.
     */
    private HierarchyView hView_;

    /**
     * The column name in the database.
     */
    private static String colProgId = "programme_id"; // Column name in the database

    /**
     * Class objects cached lazily through classForName on first use. The ternary at each use site
     * fills the field only when it is still null, so a repeated lookup only rewrites the same
     * value.
     */
    static Class stringClass;
    static Class integerClass;
    static Class dbaseRaClass;
    static Class dbaseDecClass;
    static Class targetClass;
    static Class observationBlockClass;

    /**
     * Gets the default target table for a database view or search in
     * the observing phase user interfaces. The database table is not
     * given an alias as it appears only once in any query.
     */
    public static DbbSqlTable getTargetTable() {
        return new DbbSqlTable(DBASE_NAME, "", "targets");
    }

    /**
     * Gets the default sched_rep table for a database
     * view or search in the observing phase user interfaces. The
     * database table is not given an alias as it appears only once
     * in any query.
     */
    public static DbbSqlTable getSchedRepTable() {
        return new DbbSqlTable(DBASE_NAME, "", "sched_rep");
    }

    /**
     * Gets the default obs_runs table for a database view or
     * search in the observing phase user interfaces. The database
     * table is not given an alias as it appears only once in any
     * query.
     */
    public static DbbSqlTable getObsRunsTable() {
        return new DbbSqlTable(DBASE_NAME, "", "obs_runs");
    }

    /**
     * Retrieves the default local database access object for the
     * observing phase.
     */
    public static DbbSqlEngine getDbbSqlEngine() throws SQLException {
        // Builds the default engine with a fresh copy of each of the three tables.
        return getDbbSqlEngine(
            getTargetTable(),
            getSchedRepTable(),
            getObsRunsTable()
        );
    }

    /**
     * Retrieves a local database access object for the observing
     * phase, joining the given tables.
     */
    private static DbbSqlEngine getDbbSqlEngine(
        DbbSqlTable targetTable, 
        DbbSqlTable schedRepTable, 
        DbbSqlTable obsRunsTable
    ) throws SQLException {
        // The session URL is taken for the ObservationBlock suffix while the database name comes
        // from the ObservingRun suffix.
        final Config cfg = Config.getCfg();
        final DbbSession session = new DbbSession(
            cfg.getUrl(ObservationBlock.getSuffix()),
            DBASE_NAME,
            cfg.getDbUserName(),
            cfg.getDbPassword()
        );
        final DbbSqlEngineImpl impl = new DbbSqlEngineImpl(session, false);
        
        // Join rules: obs_runs links to targets on programme_id, and to sched_rep on obs_runs.id =
        // sched_rep.run_id. Queries selecting from all three tables depend on these conditions.
        impl.addJoinCondition(obsRunsTable, colProgId, targetTable, colProgId);
        impl.addJoinCondition(obsRunsTable, "id", schedRepTable, "run_id");
        return impl;
    }

    /**
     * Creates a new viewer for phase 1 targets. The selector panel
     * for Programme Ids is filled with the proposal ids of the
     * observing runs in the local folders of the displayed period.
     */
    public Phase1TargetsViewer(HierarchyView hView)
        throws ObjectIOException
    {
        // Must be set before updatePeriod and getOrProgids run below, because both read the
        // displayed period from hView_.
        hView_ = hView;

        final AppConfig appConfig = AppConfig.getAppConfig();
        final Config cfgObsRun = Config.getCfg();

        // Used for performing the Dbb query.
        DbbSqlEngine sqlEngine = null; // The sql engine that connects to the data base.
        DbbSqlOperator sqlOperator; // Operator of among others columns and expressions
        final DbbSqlTable tgTable = getTargetTable();
        final DbbSqlTable srTable = getSchedRepTable();
        final DbbSqlTable obsRunTable = getObsRunsTable();

        final String obsRunLabel = "ObservingRun ID";

        setTitle("Phase 1 Targets");

        try {

            // With an application server the remote engine is used, and the local join conditions
            // from getDbbSqlEngine are not added here.
            if (appConfig.shouldUseAppServer()) {
                sqlEngine = new DbbLocalEngineP2PP(appConfig.getAppServerUrl(), false);
            } else {
                sqlEngine = getDbbSqlEngine(tgTable, srTable, obsRunTable);
            }

            // Create the view
            view_ = new TargetDbbView(Media.PHASE1_DB, sqlEngine);

            final DbbSqlChunk sr1 = new DbbSqlChunk(srTable, "progid", "ObsRun", stringClass == null ? stringClass = classForName("java.lang.String") : stringClass);
            view_.addDefaultColumnsChunk(sr1);
            // The hidden programme_id and id columns must stay at positions 1 and 2 for
            // rowNumberToId.
            final DbbSqlChunk t0 = new DbbSqlChunk(tgTable, "programme_id", obsRunLabel, integerClass == null ? integerClass = classForName("java.lang.Integer") : integerClass);
            view_.addDefaultColumnsChunk(t0, false); // Does not show in display
            final DbbSqlChunk t7 = new DbbSqlChunk(tgTable, "id", "Index", integerClass == null ? integerClass = classForName("java.lang.Integer") : integerClass);
            view_.addDefaultColumnsChunk(t7, false); // Does not show in display
            final DbbSqlChunk t1 = new DbbSqlChunk(tgTable, "item_name", "Name");
            view_.addDefaultColumnsChunk(t1);
            final DbbSqlChunk t2 = new DbbSqlChunk(tgTable, "r_a", "RA", dbaseRaClass == null ? dbaseRaClass = classForName("org.renvivel.ohs.dbb.client.DbaseRA") : dbaseRaClass);
            view_.addDefaultColumnsChunk(t2);
            final DbbSqlChunk t3 = new DbbSqlChunk(tgTable, "dec", "Dec", dbaseDecClass == null ? dbaseDecClass = classForName("org.renvivel.ohs.dbb.client.DbaseDec") : dbaseDecClass);
            view_.addDefaultColumnsChunk(t3);
            final DbbSqlChunk t5 = new DbbSqlChunk(tgTable, "comments", "Comments");
            view_.addDefaultColumnsChunk(t5);

            // Construct the selection panel on the basis of the allowed substitutions
            final DbbPanel dbbPanel = new DbbPanel(
                "Selection Criteria", 3
            );

            // The programme ids of the displayed period
            {
                // Hidden IN filter. It receives a parenthesised list of programme ids, for example
                // "(101, 102)", so the query covers only runs of the displayed period.
                final DbbSqlOperator opPeriod = new DbbSqlOperator("IN");
                final DbbSqlChunk tuple6 = new DbbSqlChunk(
                    tgTable, colProgId, obsRunLabel, opPeriod, integerClass == null ? integerClass = classForName("java.lang.Integer") : integerClass
                );
                sqlPeriodField_ = new DbbTextField(obsRunLabel, tuple6);
                dbbPanel.addWidget(sqlPeriodField_);
                sqlPeriodField_.setEnabled(false);
                sqlPeriodField_.setVisible(false);
                // selector_ is still null at this point, so updatePeriod sets only the period
                // field and skips refreshing the list.
                updatePeriod(hView.getDisplayedPeriod());
            }

            // The list of available proposal ids
            {
                // Creates a tuple with an IN operator on a string-type column.
                sqlOperator = new DbbSqlOperator("IN");
                DbbSqlChunk tuple1 = new DbbSqlChunk(
                    srTable, "progid", obsRunLabel, sqlOperator, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass
                );

                // Contruct the selection panel for observing runs
                String[] orProgids = getOrProgids();
                // The proposal ids are used both as the displayed labels and as the values written
                // into the IN clause.
                selector_ = new DbbSelectionList(
                    obsRunLabel, tuple1, orProgids, orProgids
                );
                dbbPanel.addWidget(selector_);
            }

            // Put the panel in the display
            view_.setWherePanel(dbbPanel, BorderLayout.NORTH);

            // Put the stuff in the window and show it
            Container window = getContentPane();
            window.add(view_);

        } catch (SQLException e) {
            // Every setup failure is rethrown as ObjectIOException, so callers need to handle only
            // that one type.
            throw new ObjectIOException(e);
        } catch (RemoteException e) {
            throw new ObjectIOException(e);
        } catch (NotBoundException e) {
            throw new ObjectIOException(e);
        } catch (MalformedURLException e) {
            throw new ObjectIOException(e);
        } catch (DbbInvalidSqlOperatorType e) {
            throw new ObjectIOException(e);
        }

        addClose();

        // Both menu items share the "Duplicate OB" label; the last constructor argument decides
        // whether all rows or only the selected rows are copied.
        addTargetMenu("Synchronise", view_);
        addMenuItem("Duplicate OB",
            new DownloadTargetsAction(this, view_, false)
        );
        addMenuItem("Duplicate OB",
            new DownloadTargetsAction(this, view_, true)
        );

        // Observers for the target table
        view_.addObjectSelectionListener(MainWindow.getView());
        // Enables or disables the Synchronise menu each time the table selection changes.
        view_.addListSelectionListener(new MenuEnabler());
    }

    public void addNotify() {
        // The default selection is applied once the window is attached to a display, after the
        // selector has been built.
        super.addNotify();
        setDefaultSelection();
    }

    public void setDefaultSelection() {
        try {
           Folder folder = hView_.getSelectedFolder();
            // selector_ is null while the constructor is still running.
            if (folder != null && selector_ != null) {

                // A folder without an observing run makes findObsRun return null, and then no
                // default selection is made.
                final ObservingRun run = folder.findObsRun();
                if (run != null) {
                    selector_.set(
                        run.getProgId()
                    );
                }

            }
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(null, e);
        }
    }

    /**
     * Updates the viewer, so that the set of available run ids corresponds to
     * a given observing period.
     */
    public void updatePeriod(int period) throws ObjectIOException {

        // Refresh order matters: the hidden period filter is set first, then the proposal list,
        // and the selection is reapplied last because setListData replaces the list contents.
        sqlPeriodField_.set(getSelectedProgrammeIds(period));
        if (selector_ != null) {
            selector_.setListData(getOrProgids());
            setDefaultSelection();
        }

    }

    /**
     * Lists the programme ids for available observing runs in a given
     * period. if period is -1 then all the progIds are listed (and not
     * only for a given period.
     */
    private String getSelectedProgrammeIds(int period)
        throws ObjectIOException
    {

        final Persistence db = Persistence.getInstance();

        StringBuffer out = new StringBuffer();

        DirectoryNode pdirs[] = db.getRoot(Media.LOCAL).getDirectories();
        // A period of -1 means no period filter, so every local folder is used.
        if (period != -1) {
            pdirs = selectObsRunDirs(pdirs, period);
        }

        // Produces SQL tuple text such as "(101, 102, 103)". With no folders the result is "()".
        out.append("(");
        for (int i = 0; i < pdirs.length; i++) {
            final ObservingRun or = FolderFactory.getFolder(
                Media.LOCAL, pdirs[i]
            ).findObsRun();
            // As in selectObsRunDirs, a folder whose observing run is null is skipped here.
            if (or == null) {
                continue;
            }
            if (out.length() > 1) {
                out.append(", ");
            }
            out.append(or.getProgrammeId());
        }
        out.append(")");
        return out.toString();

    }

    /**
     * Selects pointers to folders that have observing runs for a given observing
     * period. This is used to compile the list of available programmeIds.
     */
    public static DirectoryNode[] selectObsRunDirs(
        DirectoryNode[] dirs, int period)
    {

        // Folders whose observing run is null are skipped here.
        Vector temp = new Vector();

        for (int i = 0; i < dirs.length; i++) {
            Folder f = (Folder) dirs[i].getObject();
            final ObservingRun or = f.findObsRun();

            if (or != null) {
                if (or.getPeriod() == period) {
                    temp.addElement(dirs[i]);
                }
            }
        }

        DirectoryNode p[] = new DirectoryNode[temp.size()];
        temp.copyInto(p);
        return p;

    }

    /**
     * This method lists all proposal ids currently visible in the
     * Hierarchy window.
     */
    private String[] getOrProgids() throws ObjectIOException {

        final int pe = hView_.getDisplayedPeriod();
        DirectoryNode persistenceDirs[] = Persistence.getInstance()
            .getRoot(Media.LOCAL).getDirectories();

        // Sort the directory items alphabetically to make presentation of
        // observation blocks in the browser more user friendly.
        persistenceDirs = HierarchyView.sortDirNodes(persistenceDirs);

        final Vector temp = new Vector();
        String s;
        ObservingRun or;

        for (int i = 0; i < persistenceDirs.length; i++) {
            Folder f = FolderFactory.getFolder(Media.LOCAL, persistenceDirs[i]);
            or = f.findObsRun();

            // As in selectObsRunDirs, a folder whose observing run is null is skipped here.
            if ((or != null) && ((pe == -1) || (or.getPeriod() == pe))) {
                s = or.getProgId();
                temp.addElement(s);
            }
        }

        String p[] = new String[temp.size()];
        temp.copyInto(p);
        return p;

    }

    // Allows MainWindow to enable/disable menus.
    private class MenuEnabler implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Ignores the intermediate events fired while a selection is still being dragged, so
            // the target lookup runs only once per change.
            if (e.getValueIsAdjusting()) {
                return;
            }

            ListSelectionModel lm = (ListSelectionModel) e.getSource();

            // Should not be able to synchronise if single"cross-checked" target is not seleccted.
            if (lm.isSelectedIndex(lm.getMinSelectionIndex())) {
                final ObjectManager om =  ObjectManager.getObjectManager();
                Long targetId = view_.getSelected();

                try {
                    Target t;
                    t = (Target)  om.getBusObj(Media.PHASE1_DB, targetId, targetClass == null ? targetClass = classForName("org.renvivel.ohs.dfs.Target") : targetClass);
                    setEnabledSynchroniseMenu(t);
                } catch (ObjectIOException oioe) {
                    ErrorMessages.announceIOError(null, oioe);
                } catch (ObjectNotFoundException onfe) {
                    ErrorMessages.announceIOError(null, onfe);
                }
                            
            } else {
                setEnabledSynchroniseMenu(null);
            }
                
        }
    }

    /**
     * This action class handles the commitment of the downloading of a set of (possibly all)
     * phase1 targets onto a single observation block.
     */
    public static class IncrementalCopyTarget implements IncrementalAction {
        private TargetDbbView view_;
        private Media device_;
        private DirectoryNode obDir_;
        private ObservationBlock ob_;
        private int[] selectedRows_;

        /**
         * The copy incremental action copies a selection of targets onto a single
         * observation block.
         * @param view        The database view of the whole set of targets. The rows in the dbbView are
         *                    identified by using row numbers and then converting the row number to unique ids
         *                    via: view.rowNumberToId.
         * @param ob          The observation block into which the targets will be downloaded.
         * @param selectedRows An array of row numbers in the view object that are selected to be downloaded
         *                    to the observation block.
         */
        public IncrementalCopyTarget(TargetDbbView view, ObservationBlock ob, int[] selectedRows) {
            view_ = view;
            selectedRows_ = selectedRows;
            ob_ = ob;

            Persistence db = Persistence.getInstance();
            device_ = db.getMediaFor(ob);
            obDir_ = db.getDirectoryFor(ob);
        }

        /**
         * Return the number of steps remaining in the process, given the
         * current phase index of the process.
         */
        public int getNumStepsRemaining(int phase) {
            // Each phase copies one selected row, so the step count equals the number of selected
            // rows.
            return selectedRows_.length - phase;
        }

        /**
         * Dummy method, as we do not need to start and end
         * the perform action itself.
         */
        public void startOfAction() { }

        /**
         * Dummy method, as we do not need to start and end
         * the perform action itself.
         */
        public void endOfAction() { }

        /**
         * Performs part of an action, indexed by the variable phase.
         */
        public void performStep(int phase) {
            doCopyOnto(phase);
        }

        /**
         * Copies the content of a target object onto the
         * observation block. Every step after the first works on a
         * deep copy of the observation block.
         */
        public void doCopyOnto(int phase) {
            Persistence db = Persistence.getInstance();
            try {
                // Phase 0 writes into the chosen block itself. Every later phase deep-copies the
                // block produced by the previous step, so N targets produce the original block
                // plus N-1 copies, each holding one target.
                if (phase > 0)  {
                    ob_ = (ObservationBlock) db.deepCopy(device_, obDir_, ob_);
                 }
                Target dest = ob_.getTarget();
                Target source;

                final long sourceId = view_.rowNumberToId(selectedRows_[phase]);

                // Only the simple, non-composite properties of the target are copied onto the
                // block's target.
                String nonCompositeVariables[] = dest.simpleProperties();
                source = (Target) db.getBusObj(Media.PHASE1_DB, sourceId, targetClass == null ? targetClass = classForName("org.renvivel.ohs.dfs.Target") : targetClass);
                source.copyProperties(nonCompositeVariables, dest);

            } catch (NoSuchMethodException e) {
                // A failed step only raises an error message; the automaton still goes on to the
                // next phase.
                ErrorMessages.announceNoObject(null, e);
            } catch (IllegalAccessException e) {
                ErrorMessages.announceNoObject(null, e);
            } catch (InvocationTargetException e) {
                ErrorMessages.announceNoObject(null, new ObjectIOException(e.getTargetException()));
            } catch (ObjectNotFoundException e) {
                ErrorMessages.announceNoObject(null, e);
            } catch (ObjectIOException e) {
                ErrorMessages.announceIOError(null, e);
            }
        }
    }

    /**
     * This action class handles the commitment of the downloading of a set of (possibly all)
     * phase1 targets onto a single observation block.
     */
    public static class DownloadTargetsAction extends ActionSuperclass {
        /** The database table view, showing the content of the phase1 target table */
        private TargetDbbView view_;
        /** If false, then copy only selected rows; if true, then copy all rows */
        private boolean downloadAll_;

        /**
         * The Phase 1 target download action results in the downloading
         * of a group of phase 1 targets onto the currently selected
         * observing block. A dialog is shown with a progress bar.
         *
         * @param parent The viewer owning this action.
         * @param comp The view containing the set of downloadable phase 1 targets; also the
         *             parent of any activated dialogs.
         * @param downloadAllTargets Whether all or only the selected targets should be downloaded to
         *                           the observing blocks.
         */
        public DownloadTargetsAction(Phase1TargetsViewer parent, TargetDbbView comp, boolean downloadAllTargets) {
            super(comp, downloadAllTargets ? "with All targets" : "with Selected targets");
            downloadAll_ = downloadAllTargets;
            view_ = comp;
        }

        public void actionPerformedImpl(ActionEvent e) {

            String prevClassName;

           MainWindow mw = MainWindow.getPrincipalWindow();
            FolderGridView fgv = mw.getFolderView();
            prevClassName = new String(fgv.getDisplayedObjectClass().getName());
            // This switches the folder view to observation blocks. If the displayed class then
            // differs from before, the view was showing calibration blocks, and the action stops
            // at that point.
            fgv.setDisplayedObjectClass(observationBlockClass == null ? observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock") : observationBlockClass);
            if (!(new String(fgv.getDisplayedObjectClass().getName())).equals(prevClassName)) {
                JOptionPane.showMessageDialog(mw, new Object[] {
                    "You can not paste a Phase 1 Target to a Calibration Block!"
                },
                "Nothing selected", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // First check that that there is some observing block selected
            Long selectedObsBlockId = fgv.getSelectedObsBlocks();

            // Opps no observation block selected.
            if (selectedObsBlockId == null) {
                JOptionPane.showMessageDialog(mw, new Object[] {
                    "There are no selected observation blocks.",
                    "Which observation blocks should be updated?"
                }, "Nothing selected", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Check if there are any targets to download
            if (view_.getRows() <= 0 ) {
                JOptionPane.showMessageDialog(mw, new Object[] {
                    "There are no displayed Phase 1 targets.",
                    "Select 'Query' to update the view."
                }, "Nothing selected", JOptionPane.ERROR_MESSAGE);
                return;
            }            
            
            if (downloadAll_) {
                // Selecting every row lets the code below read the same rows as in the
                // selected-only case.
                view_.selectAllRows();
            } else {
                // Check if there are any targets to download
                int[] selectedTargets = view_.getSelectedRows();
                if (selectedTargets == null || selectedTargets.length == 0) {
                    JOptionPane.showMessageDialog(mw, new Object[] {
                        "There are no selected Phase 1 targets.",
                        "Select the targets you wish to copy or use 'Download all targets'."
                    }, "Nothing selected", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }


            // Since a blocks has been selected, then...
            // Finally check with the user
            String alert = "Are you sure you want to download " + (downloadAll_ ?  "all phase 1 targets" :  "selected phase 1 targets");
            // Only the first selected block, from getSelectedObsBlocks, receives the targets; ids
            // is used only to warn when more than one block is selected.
            Long[] ids = fgv.getAllSelected();
            
            if (ids.length > 1) {
                int selectedValue = JOptionPane.showConfirmDialog(
                   mw, new Object[] {
                        "There are " + ids.length + " observation blocks selected.",
                        "Please note only the first observation block will be\n" +
                        "duplicated with the selected target(s).\n" + 
                        "\n" + 
                        "If you want to copy a target into multiple observation blocks\n" + 
                        "use the Synchronise copy / paste menu option.\n" + 
                        "\n" + 
                        "Are you sure you want to continue?\n"
                    }, "Continue with Check-In?", JOptionPane.OK_CANCEL_OPTION
                );

                switch (selectedValue) {
                    // In OK_CANCEL dialogs the OK button returns YES_OPTION.
                    case JOptionPane.YES_OPTION:  break;
                    case JOptionPane.CLOSED_OPTION: return;
                    case JOptionPane.CANCEL_OPTION: return;
                    default: break;
                }
            
            } else {
            
                int selectedValue = JOptionPane.showConfirmDialog(mw,  new Object[] {
                    alert, "onto the selected observation block?"}, "Continue with Check-In?",
                    JOptionPane.OK_CANCEL_OPTION);
                switch (selectedValue) {
                    case JOptionPane.YES_OPTION: break;
                    case JOptionPane.CLOSED_OPTION: return;
                    case JOptionPane.CANCEL_OPTION: return;
                    default: break;
                }
            }

            // Get the new selection of targets
            int rows[] = view_.getSelectedRows();

            try {

                if (rows.length <= 0) {
                    JOptionPane.showMessageDialog(mw, new Object[] {
                        "There are no selected targets",
                        "after invalid objects have been excluded.",
                        " ",
                        "None of the targets could be downloaded to this programme."
                     }, "Nothing selected", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Authentication is checked only after all user confirmations and before any
                // object is loaded.
                if (!ensureAuthenticated()) {
                    return;
                }

                final Persistence db = Persistence.getInstance();                 
                
                ObservationBlock ob = (ObservationBlock)db.getBusObj(Media.LOCAL, selectedObsBlockId, observationBlockClass == null ? observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock") : observationBlockClass);
                
                // A locked block is rejected before any copy step starts.
                if (!ob.isAllowedToModify()) {
                    JOptionPane.showMessageDialog(mw, new Object[] {
                        "The observation block is locked",
                        "and may not be updated with target data."
                     }, "OB is locked", JOptionPane.ERROR_MESSAGE);
                    return;                    
                }
                
                // The automaton drives the copy steps and shows a progress dialog.
                new IncrementalActionAutomaton(new IncrementalCopyTarget(view_, ob, rows), mw, "Downloading...");


            } catch (ObjectNotFoundException ex) {
                ErrorMessages.announceNoObject(null, ex);
                return;
            } catch (ObjectIOException ex) {
                ErrorMessages.announceIOError(null, ex);
            }
        }
    }

    public static class TargetDbbView extends P2PPView {
        public TargetDbbView(Media source, DbbSqlEngine sqlEngine) {
            super(source, sqlEngine);
            // Sorting is disabled; rows are still identified by row number through rowNumberToId.
            hideSortButton();
        }

        public Long[] getAllSelected() {
            return rowNumbersToIds(getSelectedRows());
        }

        /** Returns unique identifiers for every object on the table. */
        public Long[] getAll() {
            int rowNum[] = new int[getRows()];

            for (int row = 0; row < rowNum.length; ++row) {
                rowNum[row] = row;
            }
            return rowNumbersToIds(rowNum);
        }

        /** Gets a set of unique ids for a set of rows. */
        private Long[] rowNumbersToIds(int[] rows) {
            Long[] result = new Long[rows.length];
            for (int row = 0; row < rows.length; ++row) {
                result[row] = new Long(rowNumberToId(rows[row]));
            }
            return result;
        }

        /**
         * Gets a unique id for a row of the table.
         */
        public long rowNumberToId(int row) {
            // A null in either hidden column makes intValue throw a NullPointerException.
            final Integer progId = (Integer) getValueAt(row, PROGRAMMEID_COL);
            final Integer index = (Integer) getValueAt(row, INDEX_COL);
            // The phase 1 id is derived from the programme id and the row index, then mapped to
            // the unique Target id.
            return Config.getCfg().tableToUniqueId(
                DbaseHandlerTG1.idForPhase1Target(progId.intValue(), index), targetClass == null ? targetClass = classForName("org.renvivel.ohs.dfs.Target") : targetClass
             );
        }

        /**
         * Gets the Java class of the objects displayed by this viewer.
         */
        public Class getDisplayedObjectClass() {
            return targetClass == null ? targetClass = classForName("org.renvivel.ohs.dfs.Target") : targetClass;
        }

        /**
         * Gets the unique identifier of the row currently selected.
         */
        public Long getSelected() {

            Long[] allSelected = getAllSelected();
            // Returns null when nothing is selected; otherwise it returns the first selected row's
            // id.
            if (allSelected == null || allSelected.length == 0) {
                return null;
            }
            return allSelected[0];
        }
    }

    /**
     * Looks up a class by name, converting a ClassNotFoundException
     * into a NoClassDefFoundError.
     */
    static Class classForName(String clName) {
        try {
            return Class.forName(clName);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an error, so the lazy class fields never fail with a
            // checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
