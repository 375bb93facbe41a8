/*
 * Base for actions that change one property on every run selected in the view. actionPerformedImpl
 * first needs the run column to be present in the table, then checks the selection and loads the
 * first row's ObsRun for the confirmation from modRunDataDialog. On Yes each row's run is loaded
 * through OpcDbaseMgr, changed by the subclass's changeValue and stored with updateObj, and
 * endOfAction refreshes the view. A failure stops the loop and leaves the runs handled before it
 * stored.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.persistence.Config;

public abstract class ModPropertyRunAction extends ActionSuperclass {

    /**
     * Name of the view column that holds each run's table id; the action refuses to run when the
     * table lacks it.
     */
    private String runColName_ = "";

    private JFrame parentFrame_;

    private DbbView view_;

    int period_ = 0;

    //it would be better a swing dialog for all mod. prop.
    protected String confirmMsg_ = "Confirm change of property \n for selected runs?";

    private final static String rcsid = "$Id: ModPropertyRunAction.java,v 1.14 2004/05/04 14:31:29 devuser Exp $";

    static Class modPropertyRunActionClass;

    static Class obsRunClass;

    private static Logger stdlog_ = Logger.getLogger(modPropertyRunActionClass == null ? (modPropertyRunActionClass = classForName("org.renvivel.ohs.phrs.actions.ModPropertyRunAction"))
            : modPropertyRunActionClass);

    public ModPropertyRunAction(JFrame parentFrame, DbbView view, String actionName, String runColName) {
        super(parentFrame, actionName);

        parentFrame_ = parentFrame;
        view_ = view;
        runColName_ = runColName;
    }

    /**
     * The default prompt ignores aRun; a subclass can override this method to show details of the
     * first selected run.
     */
    protected int modRunDataDialog(ObsRun aRun) {

        String prompt = confirmMsg_;
        int result = JOptionPane.showConfirmDialog(null, prompt, "Confirmation", JOptionPane.YES_NO_OPTION);

        return result;
    }

    public void actionPerformedImpl(ActionEvent e) {
        // -1 means the run column is not part of the table, so no ids could be read by column name
        // below.
        if (view_.getTable().getColIdFromName(runColName_) == -1) {
            JOptionPane.showMessageDialog(parentFrame_,
                    "Selected Colums-Run box \n must be selected for this operation");
            return;
        }

        int[] rowsToProcess = view_.getSelectedRows();
        // Only the first selected index is compared with view_.getRows(); an empty or null
        // selection stops with a message.
        if (rowsToProcess == null || rowsToProcess.length == 0 || rowsToProcess[0] > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            return;
        }
        Cursor originalCursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Integer runId = null;
        // Stays -1 until a row is read; runId is what the failure message reports.
        long runDbId = -1;
        try {
            runId = (Integer) view_.getValueAt(rowsToProcess[0], runColName_);
            runDbId = runId.longValue();
            // The first run is loaded only for the dialog and is loaded again in the loop before
            // it is changed.
            ObsRun aRun = (ObsRun) OpcDbaseMgr.getInstance().getObj(
                    Config.getCfg().tableToUniqueId(runDbId,
                            obsRunClass == null ? (obsRunClass = classForName("org.renvivel.ohs.dfs.ObsRun"))
                                    : obsRunClass),
                    obsRunClass == null ? (obsRunClass = classForName("org.renvivel.ohs.dfs.ObsRun"))
                            : obsRunClass);
            int dialRes = modRunDataDialog(aRun);
            // 0 is JOptionPane.YES_OPTION; any other answer leaves every run and the view as they
            // were.
            if (dialRes == 0) {
                for (int nRowSel = 0; nRowSel < rowsToProcess.length; nRowSel++) {
                    runId = (Integer) view_.getValueAt(rowsToProcess[nRowSel], runColName_);
                    runDbId = runId.longValue();
                    stdlog_.debug("Run id " + runDbId);
                    aRun = (ObsRun) OpcDbaseMgr.getInstance().getObj(
                            Config.getCfg().tableToUniqueId(runDbId,
                                    obsRunClass == null ? (obsRunClass = classForName("org.renvivel.ohs.dfs.ObsRun"))
                                            : obsRunClass),
                            obsRunClass == null ? (obsRunClass = classForName("org.renvivel.ohs.dfs.ObsRun"))
                                    : obsRunClass);

                    // Unlike the programme variant, changeValue declares no checked exceptions;
                    // runtime exceptions still reach the catch and stop the loop.
                    changeValue(aRun);

                    OpcDbaseMgr.getInstance().updateObj(
                            aRun,
                            obsRunClass == null ? (obsRunClass = classForName("org.renvivel.ohs.dfs.ObsRun"))
                                    : obsRunClass);
                }
                // The view is refreshed after all selected runs were updated; after a failure the
                // catch does.
                endOfAction();
            }
        } catch (Exception ex) {
            stdlog_.error("ObsRun " + runId + " not retrieved", ex);
            // The refresh is requested before the modal error dialog, so the view reflects the
            // runs already stored.
            endOfAction();
            JOptionPane.showMessageDialog(parentFrame_, "Run " + runId + " could not be loaded or stored.\n"
                    + "Runs processed before it may already be changed.");
        } finally {
            parentFrame_.setCursor(originalCursor);
        }

    }

    /**
     * Mutates the loaded run in place; the caller stores it right after this returns.
     */
    protected abstract void changeValue(ObsRun run);

    public void endOfAction() {
        view_.fireDbbQueryStartedAction();
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, which escapes the catch (Exception)
     * in actionPerformedImpl.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
