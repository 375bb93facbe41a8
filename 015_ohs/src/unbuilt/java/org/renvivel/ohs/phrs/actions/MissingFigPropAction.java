/*
 * Builds a text report of missing figures for each proposal selected in the view and shows it in a
 * window. actionPerformedImpl checks the selection, sets a wait cursor, loads each programme by
 * its "DB ID" column value and appends the text from getPropMissingFigMsg. The window opens only
 * after every row has been read. Any failure shows a dialog and logs instead, and the cursor is
 * restored in every case.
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
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.DBdataHelper;

/**
 * Action to show missing figures property for proposals. 
 * 
 */
public class MissingFigPropAction extends ActionSuperclass {

	/**
	 * Main frame
	 */
	private JFrame parentFrame_;

	/**
	 * View 
	 */
	private DbbView view_;

	/** logging facility */
	private static Category stdlog_ = Category
			.getInstance(MissingFigPropAction.class);

	/**
	 * 
	 * @param parentFrame main application frame
	 * @param view view of proposals
	 * @param buttonTextOrIconFile button text or icon file
	 */
	public MissingFigPropAction(JFrame parentFrame, DbbView view,
			String buttonTextOrIconFile) {

		super(parentFrame, buttonTextOrIconFile);
		parentFrame_ = parentFrame;
		view_ = view;
	}

	/**
	  * Shows the missing figures of the selected proposals.
	  * Warns the user if no rows are selected.
	  */
	public void actionPerformedImpl(ActionEvent e) {

		// check if rows are selected
		int[] rows = view_.getSelectedRows();
		// An empty selection, or a first index above the row count, warns and returns before the
		// cursor changes, so nothing needs restoring.
		if ((rows == null) || (rows.length == 0)
				|| (rows[0] > view_.getRows())) {

			JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
			return;
		}

		// Kept so the finally block can put the cursor back even when loading fails.
		Cursor oldCursor = parentFrame_.getCursor();

		// set cursor to wait cursor
		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		PhrsObjectManager objectManager = PhrsObjectManager
				.getObjectManager();

		// Stays -1 until the first row is read, so an error before that reports id -1.
		long id = -1;
		StringBuffer strBuf = new StringBuffer();
		try {

			strBuf.append("Title: Figures status\n");
			strBuf.append("Num proposals: " + rows.length + "\n***********\n");

			// collect the missing figures of each proposal
			for (int i = 0; i < rows.length; i++) {
				// The "DB ID" value is cast to Integer; a null or other type throws, which the
				// catch below reports.
				Integer idMaybe = (Integer) view_.getValueAt(rows[i],
						"DB ID");
				id = (idMaybe).longValue();
				stdlog_.debug(" id " + id);

				ObsProgramme prop = (ObsProgramme) objectManager
						.getBusObjNoRecursive(
								id,
								ObsProgramme.class);
				strBuf.append(getPropMissingFigMsg(prop));
			}

			// now show the messages
			TextDisplayWidget proposalMessage = new TextDisplayWidget(
					"Show Missing Figures", true, false, true);
			proposalMessage.setTextArea(strBuf.toString());
			proposalMessage.setSize(new Dimension(600, 400));
			proposalMessage.setVisible(true);

		} catch (Exception ex) {
			// Any exception drops the text collected so far: the report window is never opened.
			String msg = "Error while showing proposal missing figure: id "
					+ id;
			JOptionPane.showMessageDialog(parentFrame_, msg + "\n message: "
					+ ex.getMessage());
			stdlog_.error(msg, ex);

		} finally {
			parentFrame_.setCursor(oldCursor);
		}
	}

	protected String getPropMissingFigMsg(ObsProgramme prop)
			throws ObjectNotFoundException, ObjectIOException {

		// The programme's unique id is converted to a table id before building the query.
		long phase1ID = Config.getCfg().uniqueToTableId(prop.getId());

		String query = null;

		String[] missingFig = DBdataHelper.readStringArray(Phase1SelectStmt.selMissingFigures(phase1ID));

		String str;
		// Two entries "a" and "b" give a header counting 2 missing figures, then the lines "  1)
		// a" and "  2) b".
		if (missingFig.length != 0) {
			StringBuffer strBuf = new StringBuffer();

			strBuf.append("Proposal \"" + prop.getProposalID() + "\" has "
					+ missingFig.length + "  missing figures: \n");
			for (int i = 0; i < missingFig.length; i++) {
				strBuf
						.append("  " + (i + 1) + ") " + missingFig[i] + "\n");
			}
			str = strBuf.toString();
		} else {
			// An empty result gives this single line in place of a numbered list.
			str = "Proposal \"" + prop.getProposalID() + "\" has no missing figures \n";

		}

		return str;

	}

}
