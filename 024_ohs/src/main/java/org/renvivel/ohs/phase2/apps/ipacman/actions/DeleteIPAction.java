package org.renvivel.ohs.phase2.apps.ipacman.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dbase.phase2.InstrumentPackageDBIO;
import org.renvivel.ohs.phase2.apps.ipacman.CheckObsRuns;
import org.renvivel.ohs.phase2.apps.ipacman.DbWin;

/**
 * An extension of ActionSuperclass to delete selected instrument packages
 */

public class DeleteIPAction extends ActionSuperclass {

    private static Logger stdlog_ = Logger.getLogger(DeleteIPAction.class);

    private DbbView view_;
    private DbWin dbWin_;
	
    /**
   *  Constructor
   *  @param dbWin the database browser window which called this action
   *  @param view the view which created this action
   */
    public DeleteIPAction(DbWin dbWin,  DbbView view) {

        super(view,"Delete IP");

        dbWin_ = dbWin;
        view_ = view;
    }

    /** invokes the deletion of the instrument package that is
   *  currently selected
   */
    public void actionPerformedImpl(ActionEvent e) {
        boolean result;
        String errMsg = null;
	
	// select the rows that have been selected in the instrument package table
        int[] rows = view_.getSelectedRows();

        // Exactly one row must be selected; zero or several rows only show an error.
        if (rows.length != 1) {
            JOptionPane.showMessageDialog(view_.getTopLevelAncestor(),
                  "Please select one IP to perform this operation",
                  "Selection Error",
                  JOptionPane.ERROR_MESSAGE);
            return;
        }

            // get name and version of the instrument from the selected row
            String name = view_.getValueAt(rows[0], 0).toString();
            String versionStr = view_.getValueAt(rows[0], 1).toString();
            // Column 1 holds the version as text; a value that does not parse as a float throws
            // NumberFormatException here.
            float version = Float.valueOf(versionStr).floatValue();

            stdlog_.debug("instrument="+name+", version="+versionStr);

            int responce= JOptionPane.showConfirmDialog(view_,
                  "Are you sure you want to delete this\n" +
                  "Instrument Packages from the database?",
                  "Confirm Delete",
                  JOptionPane.YES_NO_OPTION);
            if (responce == JOptionPane.YES_OPTION) {

                // call the DB interface function to delete the Instrument Package 
                result = InstrumentPackageDBIO.deleteIP(name,version);
                if (result) {
                    JOptionPane.showMessageDialog(view_,
                          "The Instrument Package was successfully deleted \n"+
                          "Click <OK> to check for affected Observing Runs",
                          "Delete Successful",
                          JOptionPane.INFORMATION_MESSAGE);
                    stdlog_.debug("IP deleted successfully");
		    
                    // update database browser window:
                    dbWin_.resetDbbView(true);

		    // compare current versions of OB with the content of
		    // corrected runs:
		    try {
			// instantiate the interactive comparison
			new CheckObsRuns(name, version, null, view_);
		    } catch (SQLException se) {
			stdlog_.error("DB error: "+se.getMessage());
			JOptionPane.showMessageDialog(view_, 
                              "A Database Error has occured.\n" +
                              "Please inform your system administrator.",
                              "Database Error",
                              JOptionPane.ERROR_MESSAGE);
		    }
                }
                else {
                    // deleteIP returning false is the only failure path reported here.
                    errMsg = "Deletion of Instrument Package failed";
                    stdlog_.error(errMsg);
                    JOptionPane.showMessageDialog(view_, errMsg,
                          "Delete Failed",
                          JOptionPane.ERROR_MESSAGE);
                }
            }
        }
}
