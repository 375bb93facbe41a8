package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.WriterStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Saves the LaTeX source of the writer selected in the view to a file chosen by the user,
 * remembering the chosen directory between uses.
 */
public class GetLatexSummary extends ActionSuperclass {
    // main window parent frame
    private JFrame parentFrame_;
    
    protected DbbView view_;
    
    private String currentDirectory_ = null;
    
    
    private static final String rcsid = "$Id: GetLatexSummary.java,v 1.2 2004/01/16 16:14:25 fsogni Exp $";
    private static Category stdlog_ = Category.getInstance(GetLatexSummary.class);
    
    /**
     * Constructor. Creates the action with a listener for the menu item.
     * 
     * @param parentFrame
     *      Frame (usually main GUI frame)
     * @param statusBar
     *      StatusBar
     */
    public GetLatexSummary(JFrame parentFrame, DbbView view, String statusBar) {
        super(parentFrame, statusBar);
        parentFrame_ = parentFrame;
        view_ = view;
    }

    public void actionPerformedImpl(ActionEvent e) {
        // Index of query results table row selected by the user. This is used
		// for retrieving the proposal id value.
		int selectedRow = getValidRow();

		// getValidRow already showed a message, so there is nothing more to do.
		if (selectedRow == -1) {
			return;
		}

		// Note that the next operation (write to file)
		// might take some time
		// so change the cursor into an hourglass
		Cursor cursor = parentFrame_.getCursor();

		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		BigDecimal value = null;

		try {
			// The Id column is expected to hold a BigDecimal; any other type or a null value ends
			// in the generic catch below and is only logged.
			value = (BigDecimal) view_.getValueAt(selectedRow, "Id"); // "Id"
																	  // is the
																	  // unique
																	  // key!

			long writerId = value.longValue();

			performAction(writerId);		
	
		} catch (Exception ex) {
			stdlog_.error("row " + value + " not retrieved", ex);
		}

		finally {
			parentFrame_.setCursor(cursor);
		}
    }
    
    /**
     * The parameter is the value read from the Id column, used both for the default file name and
     * for the query. Example: Id 1234 proposes 1234.tex.
     */
    protected void performAction(long proposalId) {

        SwingFileChooser fileChooser = null;

        // Before the first successful save no directory is remembered, so the chooser opens in its
        // default place.
        if (currentDirectory_ == null) {
            fileChooser = new SwingFileChooser();

        } else {
            fileChooser = new SwingFileChooser(currentDirectory_);
        }
        
        fileChooser.setFilename(proposalId + ".tex");

        int status = fileChooser.showSaveDialog(parentFrame_);

        if (status == JFileChooser.APPROVE_OPTION) {
            // The file path is rebuilt from the chooser's current directory plus the selected
            // name.
            String fileName = fileChooser.getCurrentDirectory()
                    + File.separator + fileChooser.getSelectedFile().getName();
            File file = new File(fileName);

            try {
                String sqlStatement = WriterStmt.getLatexSource(proposalId);

                DBdataHelper db = DBdataHelper.getInstance();
                // The database result is written straight into the chosen file; on failure the
                // user is told and the error logged.
                db.getBinaryFile(file, sqlStatement);
                
            } catch (ObjectIOException e2) {
                String errorMsg = "Error while retrieving latex file from the database";
                JOptionPane.showMessageDialog(parentFrame_, errorMsg);
                stdlog_.error(errorMsg, e2);
            }
            //Keep track of the currentDirectory_
            File selectedFolder = fileChooser.getSelectedFile();
			// The remembered directory is updated even if the download failed. A selected
			// directory is stored as its canonical path, a plain file as its parent.
			if (selectedFolder != null) {
				if (selectedFolder.isDirectory()) {
					try {
						this.currentDirectory_ = selectedFolder.getCanonicalPath();
						stdlog_.debug("Set current directory to: "
								+ this.currentDirectory_);

					} catch (IOException e3) {
						stdlog_.error(e3);
					}
				} else {
					this.currentDirectory_ = selectedFolder.getParent();
					stdlog_.debug("Set current directory to: "
							+ this.currentDirectory_);
				}
			}
        }
    }
    
    /**
	 * Returns the selected row number or -1 and opens a message dialog
	 * informing the user of what passed. It is not an error if no row is
	 * selected: this method has to be used to validate the selected row, not
	 * to identify errors.
	 * 
	 * @return int the row index (starting from 0) or -1
	 */
    
    protected int getValidRow() {
		int selectedRow = view_.getSelectedRow();

		// Rows are numbered from 0, and a negative index means nothing is selected. An index equal
		// to getRows() still passes this test.
		if (selectedRow < 0 || selectedRow > view_.getRows()) {
			JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
			selectedRow = -1;
		}

		return selectedRow;
	}
}
