package org.renvivel.ohs.phase2.apps.ipacman.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dbase.phase2.InstrumentPackageDBIO;
import org.renvivel.ohs.instruments.InstrumentPackage;
import org.renvivel.ohs.phase2.apps.ipacman.CheckObsRuns;
import org.renvivel.ohs.phase2.apps.ipacman.DbWin;
import org.renvivel.ohs.phase2.apps.ipacman.IPacManException;

/**
 * an ActionListener and Dialog for Editing IPACMAN Instrument Packages
 * An IP can be edited by changing one or more of the following:
 * <br>InstrumentName (read-only)
 * <br>IP Version (read-only)
 * <br>AddedBy
 * <br>Comments
 * <br>Associated Periods 
 * 
 * If the associated periods change, CheckObsRuns will be called
 * to check for affected Observing Runs.
 * 
 */
public class EditIPAction extends InsertEditIP {
	
	private InstrumentPackage origIP_;
	private Vector origPeriods_;
	private String instr_;
	private float versionF_;
		

	/**
	 * EditIPAction constructor
	 * <br>EditIPAction class extends the InsertEditIP class, which does most of the work
	 */
	public EditIPAction(DbWin dbWin, DbbView view) {
		super(dbWin, view, "Edit IP");
		okButtonText_ = "Save Changes";
		createComponents();

	}	
	
	
	public void actionPerformedImpl(ActionEvent ae) {
		
		//require one IP (row) to be selected
		int[] rows = view_.getSelectedRows();
		if (rows.length != 1) {
			JOptionPane.showMessageDialog(
				view_.getTopLevelAncestor(), 
				"Please select one IP to perform this operation", 
				"Selection Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		setInitialValues(rows);
		if (origIP_ == null)
			return;
		dlg_.setVisible(true);
		addedBy_.requestFocusInWindow();		
		

	}
	

	private void setInitialValues(int[] rows) {
		
		instr_ = view_.getValueAt(rows[0], 0).toString();
		// The version string is parsed to a float for the database lookup, but the text shown in
		// the dialog is the raw table string, so "1.10" stays "1.10" on screen.
		String versionS = view_.getValueAt(rows[0], 1).toString();
		versionF_ = Float.valueOf(versionS).floatValue();
		
		try {
			origIP_ = InstrumentPackageDBIO.getIP(instr_, versionF_);
			
			instrument_.setText(instr_);
			iPVersion_.setText(versionS);
			date_.setText(getDateAsString(origIP_.getDateAdded()));
			addedBy_.setText(origIP_.getAddedBy());
			userComments_.setText(origIP_.getComment());	

			// origPeriods_ is kept as a baseline so okButtonClick can tell which periods were
			// added or removed.
			origPeriods_ = InstrumentPackageDBIO.getPeriods(instr_, versionF_);
			// The dialog must already be built here because setSelectedPeriods writes into
			// periodWidget_, which createComponents creates.
			setSelectedPeriods(origPeriods_);
			
		} catch (SQLException e) {
			stdlog_.error("SQL error: "+e.getMessage());
			origIP_ = null;
			errorMsg("Database Error", "A Database Error has occured.\nPlease inform your system administrator.");
		} catch (IOException e) {
			stdlog_.error("IO error: "+e.getMessage());
			origIP_ = null;
			errorMsg("Database Error", "A Database Error has occured.\nPlease inform your system administrator.");
		}
	}
	
	

		
	/**
	 * actions to be performed after OK button is clicked
	 * For the EditIPAction class: 
	 * 		validate added by and user comments fields
	 *	 	find out if the selection of associated periods has changed
	 *	 	make changes requested
	 */
	protected void okButtonClick() {
		
		//validate entries
		String addedBy = addedBy_.getText().trim();
		if (addedBy.length() > 30) {
			errorMsg("Entry Error", "'Added By' must be less than 30 characters long");
			return;
		}
		
		String userComments = userComments_.getText().trim();
		if (userComments.length() > 230) {
			errorMsg("Entry Error", "Comments must be less than 230 characters long");
			return;
		}
		
		
		//check for changes to selected periods
		int[] noPeriods = new int[0];
		int[] periods;
		try {
			periods = getSelectedPeriods();
		} catch (IPacManException ipme) {
			stdlog_.error("error getting selected periods: "+ipme.getMessage());
			return;
		}
		
		//removedPeriods collects the original periods that have been de-selected
		//and the selected periods that were not among the originals
		Vector removedPeriods = new Vector(origPeriods_);
		
		//discover which of the selected periods were not among the originals:
		for (int i=0; i<periods.length; i++) {
			
			//if a match is found, remove the value from the removedPeriods vector
			//else, keep track of the added periods. They'll need to be added to obs runs.
			boolean match = false;			
			for (int ix=0; ix<removedPeriods.size(); ix++) {
				int p = ((Integer)removedPeriods.elementAt(ix)).intValue();
				if (periods[i] == p) {
					match = true;
					// Removing during the scan is safe only because the loop breaks at once; each
					// selected period cancels at most one original.
					removedPeriods.removeElementAt(ix);
					break;
				}
			}
			if (!match) {
				//Observing Runs defined for this period(s) will need to be updated
				removedPeriods.addElement(new Integer(periods[i]));
			}

		}
		
		
		
		for (int i=0; i<removedPeriods.size(); i++) {
		}
		
		
		
		// An update is skipped only when neither text field nor the period set changed; reordering
		// selected periods counts as no change.
		if (addedBy.equals(origIP_.getAddedBy()) &&
			userComments.equals(origIP_.getComment()) &&
			(removedPeriods.size() == 0)) {

			JOptionPane.showMessageDialog(
				dlg_,
				"No changes were made. A database update is unnecessary.",
				"Update Cancelled",
				JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		try  {
		
			String message = "The database update was successful\n";
			// Passing null periods to updateIP leaves the stored period associations as they are
			// and changes only the text fields.
			if (removedPeriods.size() == 0)
				periods = null;
			else
				message += "Click <OK> to check for affected Observing Runs";
		
			InstrumentPackageDBIO.updateIP(
				instr_, versionF_, addedBy, userComments, periods);

				
			JOptionPane.showMessageDialog(dlg_, message,
				"Update Successful", JOptionPane.INFORMATION_MESSAGE);
				
			// The dialog is hidden before the table refresh so the refresh and the CheckObsRuns
			// step run without the edit dialog in front.
			closeInsertEditIPDialog();
			
			//update table with possibly new data
			dbWin_.resetDbbView(false);
		

			if (removedPeriods.size() > 0) {
				int[] periodsA = new int[removedPeriods.size()];
				for (int i=0; i<removedPeriods.size(); i++) {
					Integer I = (Integer)removedPeriods.elementAt(i);
					periodsA[i] = I.intValue();
				}
				// Both removed and added periods are checked; -1.0f is passed in place of the IP
				// version.
				new CheckObsRuns(instr_, -1.0f, periodsA, view_);
			}
		} catch (SQLException e) {
			errorMsg("Database Error",
					"A Database Error has occured.\nPlease inform your system administrator.");
		}
	}
	
	
	/**
	 * The argument is in seconds since the epoch, not milliseconds, hence the factor of 1000. The
	 * result is formatted in the default time zone as yyyy-MM-dd; for example 0 seconds gives
	 * "1970-01-01" in UTC.
	 */
	public static String getDateAsString(long seconds) {
		Date d = new Date(seconds*1000);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		int year = c.get(Calendar.YEAR);
		int dom = c.get(Calendar.DAY_OF_MONTH);
		int mon = c.get(Calendar.MONTH) + 1;
		// Month and day get a leading zero below 10, so March 5 becomes "-03" and "-05".
		String monStr = mon < 10 ? "-0" : "-";
		String domStr = dom < 10 ? "-0" : "-";
		StringBuffer sb = new StringBuffer();
		sb.append(year).append(monStr).append(mon);
		sb.append(domStr).append(dom);
		return sb.toString();
	}



	
}
