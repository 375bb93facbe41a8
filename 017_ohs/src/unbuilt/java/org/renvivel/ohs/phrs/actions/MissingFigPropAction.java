/*
 * Builds a text report of missing figures for every programme selected in the view and shows it in
 * a TextDisplayWidget. actionPerformedImpl reads each row's "DB ID", converts it with Config into
 * the unique id that OpcDbaseMgr expects, and loads the ObsProgramme. getPropMissingFigMsg
 * converts the id back and queries the missing figure names through DBdataHelper. The report is
 * shown only after every row has succeeded; any exception abandons it, and the user sees the id
 * that was being processed.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public class MissingFigPropAction extends ActionSuperclass {

    private JFrame parentFrame_;

    private DbbView view_;

    private static final String rcsid = "$Id: MissingFigPropAction.java,v 1.12 2004/05/04 14:31:29 devuser Exp $";

    /**
     * Class object resolved by classForName on first use and reused afterwards; it stays null
     * until then.
     */
    static Class missingFigPropActionClass;

    static Class obsProgrammeClass;

    /**
     * The logger category is resolved through the same cached Class field when the class is
     * initialised.
     */
    private static Logger stdlog_ = Logger.getLogger(missingFigPropActionClass == null ? (missingFigPropActionClass = classForName("org.renvivel.ohs.phrs.actions.MissingFigPropAction"))
            : missingFigPropActionClass);

    public MissingFigPropAction(JFrame parentFrame, DbbView view, String actionName) {
        super(parentFrame, actionName);

        parentFrame_ = parentFrame;
        view_ = view;
    }

    public void actionPerformedImpl(ActionEvent e) {

        int[] rowsToProcess = view_.getSelectedRows();
        // Only the first selected index is checked against view_.getRows(); an empty or null
        // selection stops here with a message.
        if (rowsToProcess == null || rowsToProcess.length == 0 || rowsToProcess[0] > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            return;
        }

        Cursor originalCursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        StringBuffer buffer = null;
        // Stays -1 until the first row is read, so an error before that reports id -1.
        long dbId = -1;
        Integer idObject = null;
        try {
            buffer = new StringBuffer();
            buffer.append("Title: Figures status\n");
            buffer.append("Num proposals: " + rowsToProcess.length + "\n***********\n");
            for (int nRowSel = 0; nRowSel < rowsToProcess.length; nRowSel++) {
                // The "DB ID" column must hold an Integer; any other type raises an exception that
                // ends the whole report.
                dbId = ((Integer) view_.getValueAt(rowsToProcess[nRowSel], "DB ID")).longValue();
                stdlog_.debug(" id " + dbId);
                // The table id is turned into the unique id the manager looks up, and the
                // ObsProgramme class is passed both for that conversion and for the lookup.
                ObsProgramme obsProg = (ObsProgramme) OpcDbaseMgr.getInstance().getObj(
                        Config.getCfg().tableToUniqueId(dbId,
                                obsProgrammeClass == null ? (obsProgrammeClass = classForName("org.renvivel.ohs.dfs.ObsProgramme"))
                                        : obsProgrammeClass),

                        obsProgrammeClass == null ? (obsProgrammeClass = classForName("org.renvivel.ohs.dfs.ObsProgramme"))
                                : obsProgrammeClass);
                buffer.append(getPropMissingFigMsg(obsProg));
            }
            // The widget is created only after every row has been added, so a failure never shows
            // a partial report.
            TextDisplayWidget textDisplayWidget = new TextDisplayWidget(
                    "Show Missing Figures", true, false, true);
            textDisplayWidget.setCurrentPathAsLast();
            textDisplayWidget.setTextArea(buffer.toString());
            textDisplayWidget.setSize(new Dimension(600, 400));
            textDisplayWidget.setVisible(true);
        } catch (Exception ex) {
            String msg = "Error while showing proposal missing figure: id " + dbId;
            JOptionPane
                    .showMessageDialog(parentFrame_, msg + "\n message: " + ex.getMessage());
            stdlog_.error(msg, ex);
        } finally {
            parentFrame_.setCursor(originalCursor);
        }
    }

    /**
     * Converts the programme's unique id back to a table id for the query. With two names a and b
     * the text reads "has 2  missing figures:" followed by "  1) a" and "  2) b".
     */
    protected String getPropMissingFigMsg(ObsProgramme aProgramme)
            throws ObjectNotFoundException, ObjectIOException {

        long progId = Config.getCfg().uniqueToTableId(aProgramme.getId());

        String[] figNamesMissing = null;
        figNamesMissing = DBdataHelper.getInstance().readStringArray(
                Phase1SelectStmt.selMissingFigures(progId));
        String msg = null;
        // An empty result gives a one-line "no missing figures" entry instead of a numbered list.
        if (figNamesMissing.length == 0) {
            msg = "Proposal \"" + aProgramme.getProposalID() + "\" has no missing figures \n";
        } else {
            StringBuffer msgBuff = new StringBuffer();
            msgBuff.append("Proposal \"" + aProgramme.getProposalID() + "\" has "
                    + figNamesMissing.length + "  missing figures: \n");
            for (int nFig = 0; nFig < figNamesMissing.length; nFig++) {
                msgBuff.append("  " + (nFig + 1) + ") " + figNamesMissing[nFig] + "\n");
            }
            msg = msgBuff.toString();
        }
        return msg;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so it is not caught by the
     * catch (Exception) blocks of the callers.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
