/*
 * Builds a plain-text report of missing figures for the proposals selected in a DBB view and shows
 * it in a text window. actionPerformedImpl reads the "DB ID" of each selected row, loads that
 * ObsProgramme, and asks getPropMissingFigMsg for its block of text, which comes from a database
 * query of missing figure names. A wait cursor is shown during the work and restored in the
 * finally block. Any exception aborts the whole report and shows a dialog naming the last id
 * tried.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *  Show the missing figures for selected proposals
 */
public class MissingFigPropAction extends ActionSuperclass {
    private final static String rcsid = "$Id: MissingFigPropAction.java,v 1.7 2003/11/17 17:09:07 jdoe Exp $";

    private static Category stdlog_ = Category.getInstance(MissingFigPropAction.class);

    /**
     *  Parent of this
     */
    private JFrame parentFrame_;
    private DbbView view_;


    /**
     *  Main processing method for the MissingFigPropAction object
     *
     *@param  e  Action event
     */
    public void actionPerformedImpl(ActionEvent e) {

        // Here we have to pick up the info from the rows
        int[] idx = view_.getSelectedRows();

        // Checked before the cursor is changed, so an empty or out-of-range selection returns with
        // nothing to restore.
        if (idx == null || idx.length == 0 || idx[0] > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            return;
        }

        Cursor cursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        PhrsObjectManager om = PhrsObjectManager.getObjectManager();

        // Starts at -1 so an error raised before any row's id is read reports id -1.
        long id = -1;
        StringBuffer strbuf = null;

        try {

            // create the report and display it
            strbuf = new StringBuffer();
            strbuf.append("Title: Figures status\n");
            strbuf.append("Num proposals: " + idx.length + "\n***********\n");

            for (int i = 0; i < idx.length; i++) {

                // The column value is cast to Integer; any other type throws ClassCastException,
                // which the catch below reports.
                id =((Integer) view_.getValueAt(idx[i], "DB ID")).longValue();

                stdlog_.debug(" id " + id);

               // Blocks are appended in selection order, one per proposal.
               strbuf.append(getPropMissingFigMsg((ObsProgramme)
               om.getBusObjNoRecursive(id, ObsProgramme.class)));
            }

            // Reached only when every selected proposal was processed without an exception.
            TextDisplayWidget tdw = new TextDisplayWidget("Show Missing Figures",true,false,true);
            tdw.setCurrentPathAsLast();
            tdw.setTextArea(strbuf.toString());
            tdw.setSize(new Dimension(600,400));
            tdw.setVisible(true);


        } catch (Exception ex) {
               // error for this one

               String message = "Error while showing proposal missing figure: id " +  id;

               JOptionPane.showMessageDialog(parentFrame_, message + "\n message: " + ex.getMessage());
               stdlog_.error(message, ex);

        } finally {
               parentFrame_.setCursor(cursor);
        }
    }

    /**
     * Turns the programme id into a table id via Config, builds the missing-figures SQL for it,
     * and reads one string per missing figure; e.g. two results "a" and "b" give the header line
     * "... has 2  missing figures:" followed by "  1) a" and "  2) b".
     */
    protected String getPropMissingFigMsg(ObsProgramme obsProgramme) throws ObjectNotFoundException, ObjectIOException {

        long progId = Config.getCfg().uniqueToTableId(obsProgramme.getId());

        String sql = null;

        sql = Phase1SelectStmt.selMissingFigures(progId);

        String [] missingFigs = DBdataHelper.getInstance().readStringArray(sql);

        if (missingFigs.length != 0) {
          StringBuffer strbuf = new StringBuffer();

          strbuf.append("Proposal \"" +
          obsProgramme.getProposalID() +
          "\" has " +
          missingFigs.length +
          "  missing figures: \n");

          for (int i = 0; i < missingFigs.length; i++) {
              strbuf.append("  " + (i+1) + ") " + missingFigs[i] + '\n');
          }

          return strbuf.toString();

        } else {
           // With no missing figures the proposal still gets a single line, so every selected
           // proposal appears in the report.
           return "Proposal \"" + obsProgramme.getProposalID() + "\" has no missing figures \n";

        }
    }
    /**
     * Constructor for the MissingFigPropAction object
     *
     * @param parentFrame  The parent component for this action
     * @param view the DBB view displayed
     * @param actionName Display name for the action
     */
    public MissingFigPropAction(JFrame parentFrame, DbbView view, String actionName) {

        // Frame and view are kept for the action, which reads the selection and parents its
        // dialogs on them.
        super(parentFrame, actionName);
        parentFrame_ = parentFrame;
        view_ = view;
    }
}
