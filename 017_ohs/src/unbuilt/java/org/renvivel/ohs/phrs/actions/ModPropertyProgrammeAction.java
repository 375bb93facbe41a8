/*
 * Base for actions that change one property on every programme selected in the view.
 * actionPerformedImpl checks the selection with getValidRows and loads the first row's programme
 * for the confirmation from modProgDataDialog. On Yes it loads each row's programme in turn,
 * applies the subclass's changeValue, stores it through OpcDbaseMgr.updateObj and then calls
 * endOfAction. Rows are handled in selection order, so a failure leaves the earlier rows stored
 * and the later ones untouched.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public abstract class ModPropertyProgrammeAction extends ActionSuperclass {

    /**
     * Name of the view column that holds each programme's table id.
     */
    private String progColName_ = "";

    private JFrame parentFrame_;

    protected DbbView view_;

    //it would be better a swing dialog for all mod. prop.
    protected String confirmMsg_ = "Confirm change of property \n for selected programs?";

    private final static String rcsid = "$Id: ModPropertyProgrammeAction.java,v 1.20 2004/05/04 14:31:29 devuser Exp $";

    static Class modPropertyProgrammeActionClass;

    static Class obsProgrammeClass;

    /**
     * Protected so that subclasses log through the same category.
     */
    protected static Logger stdlog_ = Logger.getLogger(modPropertyProgrammeActionClass == null ? (modPropertyProgrammeActionClass = classForName("org.renvivel.ohs.phrs.actions.ModPropertyProgrammeAction"))
            : modPropertyProgrammeActionClass);

    public ModPropertyProgrammeAction(JFrame parentFrame, DbbView view, String actionName, String progColName) {
        super(parentFrame, actionName);

        parentFrame_ = parentFrame;
        view_ = view;
        progColName_ = progColName;
    }

    /**
     * Returns null after telling the user when nothing usable is selected; only the first index is
     * compared with view_.getRows().
     */
    protected int[] getValidRows() {
        int[] rowsToProcess = view_.getSelectedRows();
        if (rowsToProcess == null || rowsToProcess.length == 0 || rowsToProcess[0] > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            rowsToProcess = null;
        }
        return rowsToProcess;
    }

    public void actionPerformedImpl(ActionEvent e) {
        int rowsToProcess[] = getValidRows();

        if (rowsToProcess == null) {
            return;
        }
        Cursor originalCursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Integer progId = null;
        try {
            progId = (Integer) view_.getValueAt(rowsToProcess[0], progColName_);
            // The first row's programme is loaded only for the dialog. The default dialog ignores
            // it, but a subclass overriding modProgDataDialog can use it.
            int dialRes = modProgDataDialog(retrieveProgramme(progId));
            // 0 is JOptionPane.YES_OPTION; No or closing the dialog changes nothing and skips the
            // refresh.
            if (dialRes == 0) {
                for (int nRowSel = 0; nRowSel < rowsToProcess.length; nRowSel++) {
                    progId = (Integer) view_.getValueAt(rowsToProcess[nRowSel], progColName_);
                    stdlog_.debug(" DB id " + progId);
                    // Each programme is reloaded, so the first row is read again rather than
                    // reusing the one passed to the dialog.
                    ObsProgramme obsProg = retrieveProgramme(progId);
                    changeValue(obsProg);
                    OpcDbaseMgr.getInstance().updateObj(obsProg,
                            obsProgrammeClass == null ? (obsProgrammeClass = classForName("org.renvivel.ohs.dfs.ObsProgramme"))
                                    : obsProgrammeClass);
                }
                // Refreshes the view when every row succeeded; after a failure the catch does.
                endOfAction();
            }
        } catch (Exception ex) {
            // Failures are logged and shown, and the view shows what was stored.
            stdlog_.error("ObsProgramme " + progId + " not retrieved", ex);
            JOptionPane.showMessageDialog(parentFrame_, "ObsProgramme " + progId + " could not be changed:\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            // The view is also refreshed after a failure, because rows stored before the failing
            // one are already changed.
            endOfAction();
        } finally {
            parentFrame_.setCursor(originalCursor);
        }
    }

    /**
     * Converts the column's table id into the unique id OpcDbaseMgr expects and loads the
     * ObsProgramme with it.
     */
    protected ObsProgramme retrieveProgramme(Integer progId)
            throws ObjectNotFoundException, ObjectIOException {
        long progDbId = progId.longValue();
        ObsProgramme aProg = (ObsProgramme) OpcDbaseMgr.getInstance().getObj(
                Config.getCfg().tableToUniqueId(progDbId,
                        obsProgrammeClass == null ? (obsProgrammeClass = classForName("org.renvivel.ohs.dfs.ObsProgramme"))
                                : obsProgrammeClass),
                obsProgrammeClass == null ? (obsProgrammeClass = classForName("org.renvivel.ohs.dfs.ObsProgramme"))
                        : obsProgrammeClass);
        return aProg;
    }

    protected int modProgDataDialog(ObsProgramme program) {
        String prompt = confirmMsg_;

        int result = JOptionPane.showConfirmDialog(null, prompt, "Confirmation", JOptionPane.YES_NO_OPTION);
        return result;
    }

    /**
     * Mutates the loaded programme in place before it is stored. Any exception thrown here stops
     * the loop at that row.
     */
    protected abstract void changeValue(ObsProgramme prog) throws Exception;

    public void endOfAction() {
        // Called by both the success path and the catch of actionPerformedImpl; subclasses can
        // override it to do more after a batch.
        view_.fireDbbQueryStartedAction();
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, which is not an Exception and so
     * passes through the catch in actionPerformedImpl.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
