/*
 * Lets the user swap one stored figure of a proposal for a file from disk. The action reads the DB
 * ID of the first selected table row, loads that programme, lists its received figure names in a
 * single-choice list box and hands the id to an OkAction. On Replace, OkAction asks for a figure
 * file, asks for confirmation, writes the file zipped into the picture record and deletes the
 * proposal output for the same id. FileFilterForFigures limits the chooser to figure extensions,
 * and the last chosen directory is kept in ViewPro for the next chooser.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SingleListBox;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

public class ReplaceFigure extends ActionSuperclass {

	/**
	 * Frame used as parent of every dialog and as the holder of the busy cursor; view_ supplies
	 * the selected rows and their DB ID column.
	 */
	private JFrame parentFrame_ = null;
	private DbbView view_ = null;

	/**
	 * Set each time figures are listed, to the code of the programme last shown.
	 */
	private String proposalCode_ = null;

	private final static String rcsid = "$Id: ReplaceFigure.java,v 1.12 2004/06/29 13:12:20 jdoe Exp $";

	private static Logger stdlog_ = Logger
			.getLogger(ReplaceFigure.class.getName());

	public ReplaceFigure(JFrame parent, DbbView view, String name) {
		super(parent, name);
		parentFrame_ = parent;
		view_ = view;
	}

	/**
	 * Validates the selection, then builds the figure list under a wait cursor; the finally block
	 * restores the cursor on success and failure alike, and any exception while loading is shown
	 * in a dialog and logged.
	 */
	public void actionPerformedImpl(ActionEvent ev) {
		int[] selrows = view_.getSelectedRows();

		// Check Selected Rows
		if (selrows == null || selrows.length == 0
				|| selrows[0] > view_.getRows()) {
			// Reached when nothing is selected or the first selected index is greater than the
			// view's row count.
			JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
			return;
		}
		// Show Busy Cursor
		Cursor old = parentFrame_.getCursor();
		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		long id = -1;
		try {
			showProposalsAndFigures(selrows);
		} catch (Exception ce) {
			String msg = "Error while showing proposal missing figure: id "
					+ id;
			JOptionPane.showMessageDialog(parentFrame_, msg + "\n"
					+ " message: " + ce.getMessage());
			stdlog_.error(msg, ce);
			return;
		} finally {
			// Revert Cursor
			parentFrame_.setCursor(old);
		}
	}

	/**
	 * Only the first selected row is used: its DB ID table id is turned into a unique id to load
	 * the ObsProgramme, whose received figure names become the list entries. The replacement
	 * itself runs in OkAction when Replace is pressed, so the id is carried on that listener.
	 */
	protected void showProposalsAndFigures(int[] selectedRows)
			throws ObjectIOException, ObjectNotFoundException {

		long id = -1;
		String failedProps = null;

		DefaultListModel listModelPendings = new DefaultListModel();

		// The column value must be an Integer; any other type fails this cast and the exception
		// reaches actionPerformedImpl.
		long dbid = ((Integer) view_.getValueAt(selectedRows[0], "DB ID"))
				.longValue();

		ObsProgramme obsprog = (ObsProgramme) OpcDbaseMgr.getInstance().getObj(
				Config.getCfg().tableToUniqueId(dbid,
						ObsProgramme.class),
				ObsProgramme.class);

		proposalCode_ = obsprog.getProposalCode();

		String[] allFigMsg = getAllFigMsg(obsprog);

		stdlog_.debug("figures for proposal " + obsprog.getProposalCode()
				+ " are " + Arrays.toString(allFigMsg));

		for (int i = 0; i < allFigMsg.length; i++) {
			listModelPendings.addElement(allFigMsg[i]);
		}

		SingleListBox singleCB = new SingleListBox(this.parentFrame_,
				listModelPendings);

		singleCB.setMainTitle("Figure(s)");

		OkAction okListener = new OkAction(singleCB);
		// Set through the package-visible field because OkAction's constructor takes only the list
		// box.
		okListener.dbid_ = dbid;

		ActionListener cancelListener = new CancelAction(singleCB);

		singleCB.setOkAction(okListener);
		singleCB.setCancelAction(cancelListener);
		singleCB.setTitle("Replace");
		singleCB.setOkLabel("Replace");
		singleCB.show();

	}

	/**
	 * Converts the programme's unique id back to a table id and reads the names of its received
	 * figures, one string per figure; an empty result leaves the list box empty.
	 */
	protected String[] getAllFigMsg(ObsProgramme obsprop)
			throws ObjectNotFoundException, ObjectIOException {
		long id = Config.getCfg().uniqueToTableId(obsprop.getId());

		String allFigMsg = null;

		String[] strings = DBdataHelper.getInstance().readStringArray(
				Phase1SelectStmt.selReceivedFigures(id));

		if (strings.length == 0) {
			allFigMsg = "";
		} else {
			StringBuffer allStrBuffer = new StringBuffer();
			for (int i = 0; i < strings.length; i++) {
				allStrBuffer.append(strings[i] + "\n");
			}

			allFigMsg = allStrBuffer.toString();
		}
		return strings;
	}

	/**
	 * Handles the Replace button. The record updated is the one whose figures were listed, whatever
	 * the table selection is at click time.
	 */
	public class OkAction implements ActionListener {
		SingleListBox listBox_ = null;
		long dbid_ = -1;

		public OkAction(SingleListBox list) {
			listBox_ = list;
		}

		public void actionPerformed(ActionEvent ev) {
			// Replace is refused when the table has no selection at click time; this return
			// happens before the wait cursor is set.
			int[] selrows = view_.getSelectedRows();

			// Check Selected Rows
			if (selrows == null || selrows.length == 0
					|| selrows[0] > view_.getRows()) {
				JOptionPane.showMessageDialog(parentFrame_,
						"No rows selected");
				return;
			}
			// Narrowed to int before being passed to the statement builders below.
			int dbid = (int) dbid_;
			// Show Busy Cursor
			Cursor old = parentFrame_.getCursor();
			parentFrame_.setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// Null when no entry is chosen, which only shows a prompt and leaves the list box
			// open.
			String figName = listBox_.getSelMainValue();

			if (figName == null) {
				JOptionPane.showMessageDialog(parentFrame_,
						"Please select a figure");
			} else {

				String selFile = null;

				// Starts the chooser in the directory remembered from a previous choice, or in the
				// chooser's default when none is stored.
				String initialDir = ViewPro.getCurrentDirectory();

				JFileChooser fc = null;

				if (initialDir == null) {

					fc = new JFileChooser();
				} else {

					fc = new JFileChooser(initialDir);

				}

				fc.setFileFilter(new FileFilterForFigures(ReplaceFigure.this));

				// Only APPROVE_OPTION leads to a replacement; cancel or error goes straight to the
				// directory step.
				int returnVal = fc.showSaveDialog(parentFrame_);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					// Path rebuilt from the chooser's current directory and the bare name of the
					// chosen file.
					selFile = fc.getCurrentDirectory() + File.separator
							+ fc.getSelectedFile().getName();

					int resp = JOptionPane
							.showConfirmDialog(
									null,
									"Are you sure you want to replace the database picture "
											+ figName + " with "
											+ fc.getSelectedFile().getName() + " ?",
									"Confirm ?", JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE);

					// Only an explicit YES lets the replacement go ahead.
					if (resp != JOptionPane.YES_OPTION) {
						// Return from actionPerformed without doing anything
						parentFrame_.setCursor(old);
						// Declining also skips remembering the directory below.
						return;
					}

					try {

						File fpath = new File(selFile);

						// Writes the file, zipped, into the picture record for this id and figure
						// name, then deletes the proposal output for the same id; if the first
						// update throws, the delete is not run.
						DBdataHelper.getInstance().updateBinaryZippedStream(fpath,
								Phase1SelectStmt.updatePicture(dbid, figName));

						DBdataHelper.getInstance().execUpdate(
								Phase1SelectStmt.deleteProposalOutput(dbid));

					} catch (ObjectIOException cge) {
						String msg = "Error while retrieving picture from the database";
						JOptionPane.showMessageDialog(parentFrame_, msg);
						stdlog_.error(msg, cge);
					} finally {
						// Hides the list box whether the update succeeded or failed; the cursor is
						// restored only after the directory step.
						listBox_.setVisible(false);
					}
				}

				// Set the new current directory

				try {

					// Remembered for the next chooser: a chosen directory is stored by its
					// canonical path, a chosen file by its parent, so /data/figs/a.png stores
					// /data/figs. An IOException from getCanonicalPath is only logged.
					File iDir = fc.getSelectedFile();

					if (iDir != null) {

						if (iDir.isDirectory()) {
							ViewPro.setCurrentDirectory(iDir.getCanonicalPath());
						} else {

							ViewPro.setCurrentDirectory(iDir.getParent());
						}

					}

				} catch (IOException ioe) {

					stdlog_.error(ioe);
				}
			} // end if

			// Restores the cursor on every path that reaches here; the early return after a
			// declined confirmation restores it itself.
			parentFrame_.setCursor(old);

		}

	}

	/**
	 * Accepts directories so the user can move through folders, and files whose lowercased
	 * extension is jpg, jpeg, tif, tiff, png, pdf or ps.
	 */
	class FileFilterForFigures extends FileFilter {

		private final ReplaceFigure owner_;

		FileFilterForFigures(ReplaceFigure owner) {

			owner_ = owner;
		}

		public boolean accept(File f) {

			if (f.isDirectory()) {

				return true;
			} else {

				String extension = getExtension(f);
				if (extension == null) {
					return false;
				}

				if (extension.equals("jpg") || extension.equals("jpeg")
						|| extension.equals("tif") || extension.equals("tiff")
						|| extension.equals("png") || extension.equals("pdf")
						|| extension.equals("ps")) {

					return true;

				} else {

					return false;
				}
			}

		}

		public String getDescription() {

			return "Figure files";
		}

		public String getExtension(File f) {

			return getExtension(f.getName());

		}

		public String getExtension(String name) {

			// Takes the text after the last dot, lowercased: Fig1.PNG gives png and is accepted,
			// a.tar.gz gives gz, README gives null and is rejected, and a trailing dot gives an
			// empty string, which is also rejected.
			int i = name.lastIndexOf('.');

			if (i >= 0) {

				return name.substring(i + 1).toLowerCase();
			} else {
				return null;
			} // fi

		} // end getExtension

	} // end class FileFilterForFigures

	/**
	 * Closes the list box without touching the database.
	 */
	public class CancelAction implements ActionListener {
		SingleListBox listBox_ = null;

		public CancelAction(SingleListBox list) {
			listBox_ = list;
		}

		public void actionPerformed(ActionEvent ev) {
			listBox_.setVisible(false);
		}
	}
} // end class ReplaceFigure
