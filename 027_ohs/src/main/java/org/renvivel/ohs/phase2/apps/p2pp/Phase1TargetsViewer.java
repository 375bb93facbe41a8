/*
 * Builds a window that queries the Phase 1 target table and lets the user copy target data into a
 * local observation block. The constructor picks an SQL engine, defines the result columns and
 * sets up a where-panel with two IN filters. One is a hidden field holding the programme ids of
 * the local observing runs for the displayed period; the other is a selection list of
 * observing-run ids. updatePeriod and setDefaultSelection keep both filters and the selected run
 * in step with the hierarchy view. The nested TargetDbbView turns table rows back into target ids,
 * MenuEnabler passes the selected target to the Synchronise menu, and DownloadTargetsAction checks
 * the user's choices before handing the rows to IncrementalCopyTarget, which copies one target per
 * step.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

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

import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerTG1;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.P2PPView;
import org.renvivel.ohs.phase2.apps.p2ppAppServer.DbbLocalEngineP2PP;
import org.renvivel.ohs.phase2.apps.p2ppAppServer.Phase1BrowserConfig;

/**
  * This class is used in MainWindow to create a user interface for the DBB, which
  * displays all target blocks defined for Phase 1.
  */

public class Phase1TargetsViewer extends MenuGroups {
    /**
     * Column positions in the view's table model; they follow the order of the
     * addDefaultColumnsChunk calls in the constructor (observing run 0, programme id 1, index 2),
     * and rowNumberToId reads its key parts from them.
     */
    private static final int PROGRAMMEID_COL = 1;
    private static final int INDEX_COL       = 2;
    private static final int RUNREFS_COL     = 3;   

    /**
     * Supplies the displayed period and the selected folder used to fill both filters and the
     * default run selection.
     */
    private HierarchyView hView_;
    /**
     * Filter field whose value is only ever the parenthesised programme-id list built by
     * getSelectedProgrammeIds.
     */
    private DbbTextField sqlPeriodField_;
    private TargetDbbView view_;
    /**
     * Still null during the first updatePeriod call in the constructor, which is why updatePeriod
     * and setDefaultSelection check it.
     */
    private DbbSelectionList selector_;
    
    
    /**
     * Any SQL, remote-lookup, URL or operator error raised while building the engine, columns and
     * filters is rethrown wrapped in ObjectIOException.
     */
    public Phase1TargetsViewer(HierarchyView hView) throws ObjectIOException {
        DbbPanel panel;

        hView_ = hView;
        AppConfig appcfg = AppConfig.getAppConfig();
        Config.getCfg();
        DbbSqlEngine sqle = null;

        panel = null;
        sqle = null;
        DbbSqlTable targets_table = Phase1BrowserConfig.getTargetTable();
        DbbSqlTable schedRep_table = Phase1BrowserConfig.getSchedRepTable();
        DbbSqlTable obsRuns_table = Phase1BrowserConfig.getObsRunsTable();
        String labProgId = "ObservingRun ID";
        
        setTitle("Phase 1 Targets");

        try {
            // With an application server configured, queries go through a remote engine at its
            // URL; otherwise a local engine is built over the targets, schedule-report and
            // observing-run tables.
            if (appcfg.shouldUseAppServer())
               sqle = new DbbLocalEngineP2PP(appcfg.getAppServerUrl(), false);
            else
               sqle = Phase1BrowserConfig.getDbbSqlEngine(targets_table, schedRep_table, obsRuns_table);
             
            view_ = new TargetDbbView(Media.PHASE1_DB, sqle);

            // This chunk becomes column 0 and the next two become PROGRAMMEID_COL and INDEX_COL,
            // so reordering these calls breaks rowNumberToId.
            DbbSqlChunk chunk = new DbbSqlChunk(schedRep_table, "progid", "ObsRun", String.class);
            view_.addDefaultColumnsChunk(chunk);
            
            chunk = new DbbSqlChunk(targets_table, Phase1BrowserConfig.colProgId, labProgId, Integer.class);
            view_.addDefaultColumnsChunk(chunk, false);
            
            chunk = new DbbSqlChunk(targets_table, "id", "Index", Integer.class);
            view_.addDefaultColumnsChunk(chunk, false);
            
            chunk = new DbbSqlChunk(targets_table, "item_name", "Name");
            view_.addDefaultColumnsChunk(chunk);
            
            chunk = new DbbSqlChunk(targets_table, "r_a", "RA", DbaseRA.class);
            view_.addDefaultColumnsChunk(chunk);

            chunk = new DbbSqlChunk(targets_table, "dec", "Dec", DbaseDec.class);
            view_.addDefaultColumnsChunk(chunk);
            
            chunk = new DbbSqlChunk(targets_table, "comments", "Comments");
            view_.addDefaultColumnsChunk(chunk);

            
            panel = new DbbPanel("Selection Criteria", 3);
            
            // IN takes a parenthesised list, matching the "(a, b)" string that
            // getSelectedProgrammeIds puts into this field, so results are limited to targets of
            // the locally held observing runs.
            DbbSqlOperator op = new DbbSqlOperator("IN");
            chunk = new DbbSqlChunk(targets_table, Phase1BrowserConfig.colProgId, labProgId, op, Integer.class);
            sqlPeriodField_ = new DbbTextField(labProgId, chunk);
            panel.addWidget(sqlPeriodField_);
            // The user neither sees nor edits this field; its value changes only through
            // updatePeriod.
            sqlPeriodField_.setEnabled(false);
            sqlPeriodField_.setVisible(false);
                        
            // Runs while selector_ is still null, so only the hidden field is filled here; the run
            // list gets its ids a few lines below.
            updatePeriod(hView_.getDisplayedPeriod());
            
            op = new DbbSqlOperator("IN");
            // This filter compares the schedule-report progid column as text, so it is fed the
            // runs' getProgId values, not the integer programme ids used by the hidden field.
            chunk = new DbbSqlChunk(schedRep_table, "progid", labProgId, op, String.class);
            String[] orNames = getOrProgids();
            selector_ = new DbbSelectionList("ObservingRun ID", chunk, orNames, orNames);
            panel.addWidget(selector_);

            view_.setWherePanel(panel, "North");

            getContentPane().add(view_);

            addClose();

	    // MenuEnabler, registered below, switches this menu according to the selected target.
	    addTargetMenu("Synchronise", view_ );
            // Both items share this label; the action names them "with Selected targets" or "with
            // All targets" from its boolean flag.
            addMenuItem("Duplicate OB", new DownloadTargetsAction(view_, false));
            addMenuItem("Duplicate OB", new DownloadTargetsAction(view_, true));

            view_.addObjectSelectionListener(MainWindow.getView());
            view_.addListSelectionListener(new MenuEnabler());

        } catch (SQLException e ) {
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
    }

   
    /**
     * Reapplies the default run selection each time the window is made displayable, after the
     * superclass has done its own work.
     */
    public void addNotify() {
        super.addNotify();
        setDefaultSelection();        
    } 

    /**
     * Selects, in the run list, the observing run that owns the folder selected in the hierarchy
     * view; with no selected folder nothing changes, and I/O errors are shown in a dialog, not
     * thrown.
     */
    public void setDefaultSelection() {
        try {
          // Get the folder containing the selected OB
          Folder folder = hView_.getSelectedFolder();
       
          if (folder != null ) {
             ObservingRun run = folder.findObsRun();
             // A folder without an observing run gets no default selection.
             if (selector_ != null && run != null)
                selector_.set(run.getProgId());
          }
        } catch (ObjectIOException e) {
          ErrorMessages.announceIOError(null, e);
        }      
    } 
    
    /**
     * period is the hierarchy's displayed period, where -1 means all periods; the hidden
     * programme-id filter is refreshed first, then the run list and its default selection.
     */
    public void updatePeriod(int period) throws ObjectIOException {        
        sqlPeriodField_.set(getSelectedProgrammeIds(period));
        if (selector_ != null) {
            selector_.setListData(getOrProgids());
            setDefaultSelection();
        }            
    }

    /**
     * Builds the hidden IN filter's value from the local root's run folders, filtered to
     * displayedPeriod unless it is -1. Example: runs with programme ids 60 and 61 give "(60, 61)";
     * with no matching runs the result is "()".
     */
    private String getSelectedProgrammeIds(int displayedPeriod) throws ObjectIOException {
        Persistence objMgr = Persistence.getInstance();
        StringBuffer sb = new StringBuffer();
        
        DirectoryNode[] obsRunDirs = objMgr.getRoot(Media.LOCAL).getDirectories();
        if (displayedPeriod != -1)
            obsRunDirs = selectObsRunDirs(obsRunDirs, displayedPeriod);
      
        sb.append("(");
        for(int j=0; j<obsRunDirs.length; j++) {
          Folder folder = FolderFactory.getFolder(Media.LOCAL,obsRunDirs[j]);
          ObservingRun obsRun = folder.findObsRun();
          // As in selectObsRunDirs, a folder without an observing run is skipped.
          if (obsRun == null)
              continue;
          // After the opening parenthesis the length is 1, so a separator is written only before
          // the second and later ids.
          if (sb.length() > 1)
              sb.append(", ");
          sb.append(obsRun.getProgrammeId()); 
        }
        sb.append(")");         
        return sb.toString();           
    }

    /**
     * Keeps, in their original order, the directories whose folder has an observing run in the
     * given period; each node's object must be a Folder or the cast fails. Example: run folders in
     * periods 60, 61 and 60 with period 60 keep the first and third.
     */
    public static DirectoryNode[] selectObsRunDirs(DirectoryNode[] subdirs, int period) {
       
        Vector<DirectoryNode> visible = new Vector<DirectoryNode>();
        for (int j=0; j<subdirs.length; j++)
        {
            Folder folder = (Folder) subdirs[j].getObject();
            ObservingRun or = folder.findObsRun();          
            if (or != null && or.getPeriod() == period) {
                 visible.addElement(subdirs[j]);
            }
               
        }

        subdirs = new DirectoryNode[visible.size()];
        visible.copyInto(subdirs);
        return subdirs;
    }


    /**
     * Collects run ids for the selection list in the order given by HierarchyView.sortDirNodes,
     * using the hierarchy's current period with -1 meaning all periods; folders without an
     * observing run are skipped.
     */
    private String[] getOrProgids() throws ObjectIOException {
        int j;
        int period =  hView_.getDisplayedPeriod();
         
        Persistence objMgr = Persistence.getInstance();

        DirectoryNode root = objMgr.getRoot(Media.LOCAL);
         
        DirectoryNode[] children = HierarchyView.sortDirNodes(root.getDirectories());
        
        Vector<String> names = new Vector<String>();
        
        for (j=0; j<children.length; j++)
        {
            Folder folder = FolderFactory.getFolder(Media.LOCAL, children[j]);
            ObservingRun or = folder.findObsRun();
            if (or != null && (period == -1 || or.getPeriod() == period))
                names.addElement(or.getProgId());
        }
        
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }


    /**
      * DBB view of Phase 1 targets whose table rows map to target IDs.
     */
    
    static public class TargetDbbView extends P2PPView {
           
        public TargetDbbView(Media device, DbbSqlEngine sqle) {
            super(device,sqle);
            
            hideSortButton();   // Viewer can not change sort order
        }
    
       /**
        * Returns one id per selected row, in row order; an empty selection gives an empty array.
        */
       public Long[] getAllSelected() {
          int[] rows = getSelectedRows();
          return rowNumbersToIds(rows);             
       }; 

       /**
        * Lists rows 0 to getRows()-1, so every displayed row is converted, selected or not.
        */
       public Long[] getAll() {
           
          int[] rows = new int[getRows()];
          for (int j=0; j<rows.length; j++)
             rows[j] = j; 
          return rowNumbersToIds(rows);
       }; 

       private Long[] rowNumbersToIds(int[] rows) {
           Long[] ids = new Long[rows.length];
           for (int i = 0; i < rows.length; i++) {
              ids[i] = new Long(rowNumberToId(rows[i]));
           }
           return ids;
       }

       /** 
         * Construct the object ID, from what the SQL returns, so
         * that it is exactly equal to the returned ID.
        */
       
      public long rowNumberToId(int rowNo)  {
          // Both key parts are cast to Integer, so these columns must stay declared as
          // Integer.class. They yield the Phase 1 database id, which Config maps into the unique
          // id space for Target, the form that getBusObj receives in MenuEnabler and
          // IncrementalCopyTarget.
          Integer programmeId = (Integer) getValueAt(rowNo, PROGRAMMEID_COL); 
          Integer index = (Integer) getValueAt(rowNo, INDEX_COL); 
          Config cfg = Config.getCfg();
          long dbaseId = DbaseHandlerTG1.idForPhase1Target(programmeId.intValue(), index);
          return cfg.tableToUniqueId(dbaseId, Target.class);
      }
      
      public Class getDisplayedObjectClass() {
         return Target.class;
      }
      
      public Long getSelected() {
          Long[] selection = getAllSelected();
          // Gives the first selected row's id, or null when nothing is selected.
          return selection != null && selection.length != 0 ? selection[0] : null;
      }
    }

    
    /** 
      * Changes the enabledness of the menu item when a row in the table is
      * selected.
      */
     
    private class MenuEnabler implements ListSelectionListener {
        
        /**
         * Ignores events while the selection is still being adjusted, then checks only the lowest
         * selected index; if it is selected, the matching Phase 1 target is loaded and passed to
         * setEnabledSynchroniseMenu, otherwise null is passed.
         */
        public void valueChanged(ListSelectionEvent ev) {
             
            if ( ev.getValueIsAdjusting() ) return;
            ListSelectionModel lsm = (ListSelectionModel)ev.getSource();

            int selectedRow = lsm.getMinSelectionIndex();
            if ( lsm.isSelectedIndex(selectedRow) ) { 
                
                Target tg = null;
                ObjectManager objMgr = ObjectManager.getObjectManager();
                Long idLong = view_.getSelected(); 
                
                try {
                    tg   = (Target) objMgr.getBusObj(Media.PHASE1_DB, idLong, Target.class);
                    setEnabledSynchroniseMenu(tg);
                } catch ( ObjectIOException e) {
                    ErrorMessages.announceIOError(null, e);
                } catch ( ObjectNotFoundException e) {
                    ErrorMessages.announceIOError(null, e);
                } 
             
            } else {
                setEnabledSynchroniseMenu(null);
            }
        }
    }   
  
    
    
    /**
     * Copies Phase 1 target data into the observation block selected in the folder view, using the
     * selected rows or, when all is true, every displayed row.
     */
    public class DownloadTargetsAction extends ActionSuperclass {

        /**
         * Shadows the enclosing viewer's view_; the constructor passes that same view in.
         */
        private TargetDbbView view_;
        private boolean downloadAll_;

        public DownloadTargetsAction(TargetDbbView view, boolean all) {
            super(view, all ? "with All targets" : "with Selected targets");   
            downloadAll_ = all;
            view_ = view;
        }

        public void actionPerformedImpl(ActionEvent ev) {

          MainWindow mainWdw = MainWindow.getPrincipalWindow();
          FolderGridView folderView = mainWdw.getFolderView();

          // check that the table classes match
          String ctab = new String(folderView.getDisplayedObjectClass().getName());               
          // The folder view is switched to observation blocks before the comparison, so the names
          // match only if it already showed observation blocks; on a mismatch the error is shown
          // and the view stays switched.
          folderView.setDisplayedObjectClass(ObservationBlock.class);
          String stab = new String(folderView.getDisplayedObjectClass().getName());
          
          if (!stab.equals(ctab)) {
              JOptionPane.showMessageDialog(mainWdw, 
                      new Object[] {"You can not paste a Phase 1 Target to a Calibration Block!"}, 
                    "Nothing selected", JOptionPane.ERROR_MESSAGE);
              return;
          }

          // Only this single selected block receives data; the full list fetched below serves only
          // to warn when more than one is selected.
          Long idLong = folderView.getSelectedObsBlocks();          
          if (idLong == null ) {
              JOptionPane.showMessageDialog(mainWdw, 
                      new Object[] {"There are no selected observation blocks.",
                          "Which observation blocks should be updated?"}, "Nothing selected", JOptionPane.ERROR_MESSAGE);
              return;
          } 
          
          // With no rows displayed there is nothing to copy in either mode.
          if (view_.getRows() <= 0 ) {
              JOptionPane.showMessageDialog(mainWdw, 
                      new Object[] {"There are no displayed Phase 1 targets.", 
                              "Select 'Query' to update the view."},
                              "Nothing selected", JOptionPane.ERROR_MESSAGE);
              return;
          }
          
          if (downloadAll_) {
              // Selecting every row lets the shared code below read the rows to copy from
              // getSelectedRows in both modes.
              view_.selectAllRows();
          } else {
              int[] selectedRows = view_.getSelectedRows();
              if (selectedRows == null || selectedRows.length == 0) {
                  JOptionPane.showMessageDialog(mainWdw, 
                          new Object[] {"There are no selected Phase 1 targets.", 
                                  "Select the targets you wish to copy or use 'Download all targets'."},
                                  "Nothing selected", JOptionPane.ERROR_MESSAGE);
                  return;
              }
          }
          
              
              
          Long[] idLongs = folderView.getAllSelected();
          
          if (idLongs.length > 1) {
              String msg = "Please note only the first observation block will be\n" +
                           "duplicated with the selected target(s).\n\n" +  
                           "If you want to copy a target into multiple observation blocks\n" + 
                           "use the Synchronise copy / paste menu option.\n\n" +
                           "Are you sure you want to continue?\n"; 
                         
              // Only cancelling or closing the dialog stops here; OK falls through to the copy.
              int option = JOptionPane.showConfirmDialog(mainWdw, 
                      new Object[] {"There are " + idLongs.length + " observation blocks selected.", msg}, 
                      "Continue with Check-In?", JOptionPane.OK_CANCEL_OPTION);
              switch(option)
              {
                  case JOptionPane.CANCEL_OPTION:
                      return;
                  case JOptionPane.CLOSED_OPTION:
                      return;
                  default:
                      break;
              }
          } else {
              String msg = downloadAll_ ? "Are you sure you want to download all phase 1 targets" : 
                                          "Are you sure you want to download selected phase 1 targets"; 
                         
              int option = JOptionPane.showConfirmDialog(mainWdw, 
                      new Object[] {msg, "onto the selected observation block?"}, 
                      "Continue with Check-In?", JOptionPane.OK_CANCEL_OPTION);
              switch(option)
              {
                  case JOptionPane.CANCEL_OPTION:
                      return;
                  case JOptionPane.CLOSED_OPTION:
                      return;
                  default:
                      break;
              }
          }

          
          // After selectAllRows this holds every displayed row.
          int[] tgRows = view_.getSelectedRows(); 
          
          try {

           if (tgRows.length > 0) {

              // Stop now if the user is not authenticated
              if (!OHSApplication.ensureAuthenticated()) 
                  return;
        
              Persistence objMgr = Persistence.getInstance();
              // The target block is loaded from local storage and checked for modification rights
              // before any copy step is started.
              ObservationBlock ob = (ObservationBlock) objMgr.getBusObj(Media.LOCAL, idLong, ObservationBlock.class);
              
              if (objMgr.isAllowedToModify(ob)) {
                  // Hands the rows to IncrementalCopyTarget, whose step count is the number of
                  // rows, under a "Downloading..." caption.
                  new IncrementalActionAutomaton(new IncrementalCopyTarget(view_, ob, tgRows), mainWdw, "Downloading...");
              } else {
                  JOptionPane.showMessageDialog(mainWdw, 
                          new Object[] {"The observation block is locked",
                          "and may not be updated with target data."}, "OB is locked", JOptionPane.ERROR_MESSAGE);
               }
            } else {
              JOptionPane.showMessageDialog(mainWdw, 
                      new Object[] {"There are no selected targets",
                      "after invalid objects have been excluded.", " ", 
                      "None of the targets could be downloaded to this programme."},
                      "Nothing selected", JOptionPane.ERROR_MESSAGE);
            }

          } catch (ObjectNotFoundException e) {
            ErrorMessages.announceNoObject(null, e);
          } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(null, e);
          }
        }
      }



      /**
       * Copies one Phase 1 target per step: step 0 writes into the chosen block, and each later
       * step first deep-copies the current block into the same directory and writes into that
       * copy. Example with rows {4, 7, 9}: the original gets row 4's target, the first copy gets
       * row 7's, and the second copy, made from the first, gets row 9's.
       */
      public static class IncrementalCopyTarget implements IncrementalAction {
        private TargetDbbView view_;
        private Media device_;
        private DirectoryNode obDir_;
        private ObservationBlock ob_;
        private int[] selectedRows_;

        public IncrementalCopyTarget(TargetDbbView view, ObservationBlock ob, int[] tgRows) {
          view_ = view;
          selectedRows_ = tgRows;
          ob_ = ob;
          Persistence objMgr = Persistence.getInstance();
          // Device and directory are taken once from the original block so every copy lands beside
          // it.
          device_ = objMgr.getMediaFor(ob);
          obDir_ = objMgr.getDirectoryFor(ob);
        }

        public int getNumStepsRemaining(int counter) {
          // counter counts the steps done, so 3 rows with counter 1 leaves 2.
          return selectedRows_.length - counter;  
        }

        public void startOfAction() {
        }

        public void endOfAction() {
        }

        public void performStep(int counter) {
          doCopyOnto(counter);
        }

        /**
         * counter must lie between 0 and the row count minus one. Errors are announced in a dialog
         * rather than thrown, so the method returns normally after a failed step.
         */
        public void doCopyOnto(int counter)  {

          Persistence objMgr = Persistence.getInstance();
          
          try { 
              // Get the ob to paste into

              if (counter > 0)
                  ob_ = (ObservationBlock) objMgr.deepCopy(device_, obDir_, ob_);
              
              // The destination is the target held by the current block, original or fresh copy.
              Target destTG = ob_.getTarget();
              
              // get the id of the phase 1 target from the table

              long srcTgId = view_.rowNumberToId(selectedRows_[counter]);
              // Only the destination's simple property names are used, so the source supplies
              // values for exactly those properties.
              String[] props = destTG.simpleProperties();

              // Get the source target

              Target srcTG = (Target)objMgr.getBusObj(Media.PHASE1_DB, srcTgId, Target.class);
            
              // Writes the named properties from the source target into the destination;
              // reflection failures surface as the three reflective exceptions caught below.
              srcTG.copyProperties(props, destTG);

            }
            catch (NoSuchMethodException e) {
                ErrorMessages.announceNoObject(null, e);
            }
            catch (IllegalAccessException e) {
                ErrorMessages.announceNoObject(null, e);
            }
            catch (InvocationTargetException e) {
                // The cause is unwrapped so the dialog reports the exception thrown inside the
                // property accessor.
                ErrorMessages.announceNoObject(null, new ObjectIOException(e.getTargetException()));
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
