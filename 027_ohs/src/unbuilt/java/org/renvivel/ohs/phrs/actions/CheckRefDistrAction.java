/*
 * Asks the user for a cycle and a set of panels, then builds a fixed-width text report of each
 * referee's proposal counts in those panels and shows it in a text window. actionPerformedImpl
 * drives the flow: getPanelsViaDialog fills the cycleObj_ and panelBoxes_ fields, and
 * getDataFromDb reads them afterwards, so the dialog must run first. Each report cell is padded or
 * cut by one of the setStringLength overloads. Every typed overload first turns its value into a
 * string and then defers to the String version.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;

/**
 * This class implements a button allowing to check the distribution of the
 * whole set of referees/reviewers related to selected panels.
 * 
 */
public class CheckRefDistrAction extends ActionSuperclass {

	/** Parent frame for object dialogs */
	private JFrame parentFrame_;

	/** Selection boxes for panel checking */
	private JCheckBox[] panelBoxes_ = null;

	/** Cycle selected */
	private Cycle cycleObj_ = null;

	/**
	 * Cache for the Class object used by the logger; it is filled on first use by class$ and
	 * reused after that.
	 */
	static Class class$org$eso$ohs$phrs$actions$CheckRefDistrAction;

	/**
	 * If the cached field is still null, it is set from class$ by name in the same expression, so
	 * the lookup happens once.
	 */
	private static Logger stdlog_ = Logger
			.getLogger(class$org$eso$ohs$phrs$actions$CheckRefDistrAction == null ? (class$org$eso$ohs$phrs$actions$CheckRefDistrAction = class$("org.renvivel.ohs.phrs.actions.CheckRefDistrAction"))
					: class$org$eso$ohs$phrs$actions$CheckRefDistrAction);

	/** Constructor */
	public CheckRefDistrAction(JFrame f, String iconName) {
		super(f, iconName);
		parentFrame_ = f;
	}

	/** Action for the referee distribution check. */
	public void actionPerformedImpl(ActionEvent ae) {
		// The cursor is saved so that the finally block can put it back whatever happens in the
		// dialogs or database reads.
		Cursor tmpCursor = parentFrame_.getCursor();
		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		boolean check = false;
		try {
			// Ask the user for the cycle and the panels.
			check = getPanelsViaDialog();

			// The report is built only when a cycle was chosen and the panel dialog returned
			// choice 0.
			if (check) {
				getDataFromDb();
			}
		} catch (ObjectIOException ex) {
			// Database errors are only logged here; the user sees no message and no report window.
			stdlog_.error("Wrong selection of panel values", ex);
		} catch (ObjectNotFoundException ex) {
			stdlog_.error("Wrong selection of panel values", ex);
		} finally {
			parentFrame_.setCursor(tmpCursor);
		}
	}

	/*------------------------------------------------------------------------------------------
	 * protected methods:
	 * ----------------------------------------------------------------------------------------
	 */
	/**
	 * This method checks the referee distribution and returns a report to the
	 * user.
	 */
	protected void getDataFromDb() throws ObjectIOException,
			ObjectNotFoundException {
		TextDisplayWidget view = null;

		StringBuffer out = new StringBuffer();
		// cycleObj_ must already have been set by getPanelsViaDialog, which actionPerformedImpl
		// calls first.
		String cycle = cycleObj_.getLabel();

		out.append("Referee distribution: cycle " + cycle + "\n\n");

		// No TAB to align the columns
		out.append(setStringLength("\"Panel\"", 12));
		// The header widths match the widths used for each row below, so the columns line up
		// without tab characters.
		out.append(setStringLength("\"Proposals\"", 15));
		out.append(setStringLength("\"Vlt/La Silla\"", 16));
		out.append(setStringLength("\"PR Count\"", 12));
		out.append(setStringLength("\"Vlt/La Silla\"", 16));
		out.append(setStringLength("\"Acronym\"", 12));
		out.append(setStringLength("\"Surname\"", 20));
		out.append(setStringLength("\"Country\"", 10));
		out.append(setStringLength("\"Chair\"", 10));
		out.append(" \n");
		out.append("--------------------------------------------");
		out.append("----------------------------------------");
		out.append("----------------------------------------------\n");

		// Only panels whose boxes were ticked in the last getPanelsViaDialog call are queried, in
		// the order the dialog listed them.
		for (int index = 0; index < panelBoxes_.length; index++) {

			if (panelBoxes_[index].isSelected()) {
				String panel = panelBoxes_[index].getText();

				// The class argument is resolved lazily through class$ and cached in the static
				// field, in the same way as for the logger.
				StorableObject[] foundObj = OpcDbaseMgr.getInstance().getObj(
						null,
						Phase1SelectStmt.wcReferees(panel, cycle),
						class$org$eso$ohs$dfs$OpcReferee == null ? (class$org$eso$ohs$dfs$OpcReferee = class$("org.renvivel.ohs.dfs.OpcReferee"))
								: class$org$eso$ohs$dfs$OpcReferee);

				OpcReferee[] refArray = new OpcReferee[foundObj.length];

				for (int j = 0; j < foundObj.length; j++) {
					refArray[j] = (OpcReferee) foundObj[j];
				}

				for (int indexRef = 0; indexRef < refArray.length; indexRef++) {
					// Six count queries run for each referee, one for each of three totals in the
					// two count groups, and only the first element of each returned array is used.
					int[] totRef = DBdataHelper.getInstance().readIntArray(
							Phase1SelectStmt.selCountProposals(refArray[indexRef].getUserId(),
									cycle));
					int[] vltRef = DBdataHelper.getInstance().readIntArray(
							Phase1SelectStmt.selCountProposalsVlt(refArray[indexRef]
									.getUserId(), cycle));
					int[] laRef = DBdataHelper.getInstance().readIntArray(
							Phase1SelectStmt.selCountProposalsL(refArray[indexRef]
									.getUserId(), cycle));

					int[] totRefPr = DBdataHelper.getInstance().readIntArray(
							Phase1SelectStmt.selPrCountProposals(refArray[indexRef]
									.getUserId(), cycle));
					int[] vltRefPr = DBdataHelper.getInstance().readIntArray(
							Phase1SelectStmt.selPrCountProposalsVlt(refArray[indexRef]
									.getUserId(), cycle));
					int[] laRefPr = DBdataHelper.getInstance().readIntArray(
							Phase1SelectStmt.selPrCountProposalsL(refArray[indexRef]
									.getUserId(), cycle));

					// The panel cell joins the referee's panel and subpanel with no separator.
					out.append(setStringLength("" + refArray[indexRef].getPanel()
							+ refArray[indexRef].getOpcSubpanel(), 12));
					out.append(setStringLength(totRef[0], 15));
					// The two counts share one cell with a slash between them, for example 7 and 3
					// give "7/3" padded to 16 characters.
					out.append(setStringLength(vltRef[0] + "/" + laRef[0], 16));
					out.append(setStringLength(totRefPr[0], 12));
					out.append(setStringLength(vltRefPr[0] + "/" + laRefPr[0], 16));
					out.append(setStringLength(refArray[indexRef]
							.getRefereeAcronym(), 12));
					out.append(setStringLength(refArray[indexRef].getUser()
							.getSurnameDL(), 20));
					out.append(setStringLength(refArray[indexRef].getUser()
							.getCountryCode(), 10));
					// The boolean overload writes "yes" or "no" for the chair flag.
					out.append(setStringLength(refArray[indexRef].getChair(),
							10));
					out.append("\n");
				}
			}
		}

		// The report is also written to the debug log once the window is visible.
		view = new TextDisplayWidget("Referee distribution in cycle: " + cycle,
				true, false, true);

		view.setCurrentPathAsLast();
		view.setTextArea(out.toString());
		view.setSize(new Dimension(600, 400));

		view.setVisible(true);

		stdlog_.debug(out.toString());
	}

	/**
	 * The long and int overloads only turn the number into a string; the padding is done by the
	 * String version.
	 */
	private String setStringLength(long value, int width) {
		String text = String.valueOf(value);
		return setStringLength(text, width);
	}

	private String setStringLength(int value, int width) {
		String text = String.valueOf(value);
		return setStringLength(text, width);
	}

	/**
	 * This method converts a boolean value to a string of the required length.
	 * It truncates or adds blank spaces depending on the requested length.
	 * 
	 * @param value
	 * @param width
	 * @see setStringLength(String,width)
	 * @return a string of the required width.
	 */
	private String setStringLength(boolean value, int width) {
		String text = null;

		if (value) {
			text = "yes";
		} else {
			text = "no";
		}

		return setStringLength(text, width);
	}

	/**
	 * This method sets a string to the required length, truncating or adding
	 * blank spaces.
	 * 
	 * @param textIn
	 * @param width
	 * @return A string with the required width.
	 */
	private String setStringLength(String textIn, int width) {
		// An empty result is returned when the width is zero or negative.
		StringBuffer text = new StringBuffer();

		if (width > 0) {
			int lengthIn = 0;

			// A null text counts as length 0, so it becomes width blanks, for example 5 spaces for
			// width 5.
			if (textIn != null) {
				lengthIn = textIn.length();
			}

			// Text longer than width is cut, for example "abcdefg" with width 5 gives "abcde";
			// blanks is then negative and no spaces are added.
			if (width < lengthIn) {
				String chopped = textIn.substring(0, width);
				text.append(chopped);
			} else if (textIn != null) {
				text.append(textIn);
			}

			// For shorter text the rest is padded with spaces, for example "abc" with width 5
			// gives "abc" plus 2 spaces.
			int blanks = width - lengthIn;

			for (int i = 0; i < blanks; i++) {
				text.append(" ");
			}
		}

		return text.toString();
	}

	/** Bring up selection dialog */
	public boolean getPanelsViaDialog() throws ObjectIOException,
			ObjectNotFoundException {
		// See whether we can get a cycle.
		cycleObj_ = SimpleGuiUtil.getCycleViaDialog(parentFrame_);
		// The method returns false when the cycle dialog gives no cycle, and the panel dialog is
		// not shown in that case.
		boolean proceed = false;

		if (cycleObj_ != null) {

			// Get the possible panel names.
			String cycle = cycleObj_.getLabel();
			JPanel choicePanel = new JPanel();
			choicePanel.setBorder(new EtchedBorder());

			// One checkbox is created for each panel name that the cycle query returns; these
			// boxes become panelBoxes_, which getDataFromDb reads later.
			String[] prop = DBdataHelper.getInstance().readStringArray(
					Phase1SelectStmt.selAllPanels(cycle));

			// Set panel checkboxes.
			panelBoxes_ = new JCheckBox[prop.length];

			for (int index = 0; index < prop.length; index++) {
				panelBoxes_[index] = new JCheckBox(prop[index]);
				choicePanel.add(panelBoxes_[index]);
			}

			SimpleInputDialog panelDialog = new SimpleInputDialog(parentFrame_,
					"Panels for cycle " + cycle, "Select panel: ", null,
					new Component[] { choicePanel });
			panelDialog.show();

			// Only a user choice of 0 lets the report go ahead; any other choice leaves proceed
			// false.
			if (panelDialog.getUserChoice() == 0) {
				proceed = true;
			}
		}

		return proceed;
	}

	/**
	 * Looks up a class by its fully qualified name and turns a ClassNotFoundException into a
	 * NoClassDefFoundError that carries the same message.
	 */
	static Class class$(String x0) {
		try {
			return Class.forName(x0);
		} catch (ClassNotFoundException x1) {
			throw new NoClassDefFoundError(x1.getMessage());
		}
	}

	/**
	 * Cache for the referee Class object passed to the database query in getDataFromDb.
	 */
	static Class class$org$eso$ohs$dfs$OpcReferee;
}
