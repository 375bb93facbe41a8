/*
 * Builds an OBD (PAF) text report for the selected business objects, or for every object in the
 * container. The ids are de-duplicated, and each one is loaded in an incremental step. Only
 * calibration blocks that pass verify() are kept: their text goes into one buffer and the blocks
 * themselves into a list. getHDR_ is set back to true at the start of each run and cleared after
 * the first block is appended, so only the first block in the report carries the header. At the
 * end the blocks go to the static display widget, whose save listener rebuilds the text and writes
 * it to a chosen file.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.FileIOUtils;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Show PAF description of selected OBs.
 */

public class ShowPAFDescrAction extends ActionSuperclass {

    /**
     * Header flag shared with the inner report: true before the first block is appended, false
     * after it.
     */
    protected boolean getHDR_;
    private ObjectContainer folderView_;
    /**
     * True reports on every object in the container (getAll); false reports only on the selected
     * ones.
     */
    protected boolean folder_;
    /**
     * Static, so every instance of this action reuses one window; startOfAction hides and clears
     * it before each run.
     */
    protected static PafTextDisplayWidget log_ = new PafTextDisplayWidget();
    private CalibrationBlock[] cbList_;

    public ShowPAFDescrAction(ObjectContainer folderView, boolean whichObjs, String text) {
	super((JComponent) folderView, text);
	folderView_ = folderView;
	folder_ = whichObjs;
    }

    public void actionPerformedImpl(ActionEvent event) {
	getHDR_ = true;

	Long[] idLongs = null;

	// Build up the list of things to report on
	if (!folder_) {
	    idLongs = folderView_.getAllSelected();
	} else {
	    idLongs = folderView_.getAll();
	}
	// The result is cast back to Long[], so uniqueOccurrences must return an array of that runtime
	// type or this line throws.
	idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

	// Nothing to report: show an error dialog and start no incremental run.
	if (idLongs == null || idLongs.length <= 0) {
	    JOptionPane.showMessageDialog(
		folderView_.getTopLevelAncestor(),
		new String[]
		{
		    "There are no selected business objects", " ",
		    "You must first select business objects to report on."
		}, "Nothing selected", JOptionPane.ERROR_MESSAGE);
	    return;
	}

	new IncrementalActionAutomaton(
	    new IncrementalReport(idLongs),
	    (JFrame) folderView_.getTopLevelAncestor(),
	    "Reports...");
    }

    public class IncrementalReport implements IncrementalAction {

	private Long[] idLongs_;
	/**
	 * buf holds the report text and cbList holds the blocks in the same order, so the save
	 * listener can regenerate the text later.
	 */
	StringBuffer buf = new StringBuffer();

	Vector cbList = new Vector();

	public IncrementalReport(Long[] idLongs) {
	    idLongs_ = idLongs;
	}

	public int getNumStepsRemaining(int currentStep) {
	    // Counts the non-null ids from currentStep on, matching performStep, which skips null
	    // entries.
	    return ObjUtils.howManyNotNull(idLongs_, currentStep);
	}

	/**
	 * Do whatever the report method requires to set up the output.
	 */
	public void startOfAction() {
	    log_.setVisible(false);
	    log_.clearTextArea();
	    getHDR_ = true;
	}

	/**
	 * Display the output.
	 */
	public void endOfAction() {
	    // The block list is handed over even when empty, so a later save uses this run's blocks
	    // and not an earlier run's.
	    CalibrationBlock[] cbs = new CalibrationBlock[cbList.size()];
	    cbList.copyInto(cbs);
	    log_.setCBs(cbs);

	    // An empty buffer means no id produced a valid calibration block, so a dialog is shown
	    // instead of the window.
	    if (buf.toString().length() > 0) {
		log_.setTextArea(buf.toString());
		log_.setSize(new Dimension(600, 400));
		log_.setVisible(true);
	    } else {
		JOptionPane.showMessageDialog(
		    folderView_.getTopLevelAncestor(),
		    new String[]
		    {
			" None of the selections cannot be displayed in OBD (PAF) format.", "", ""
		    },
		    "OBD (PAF) Format", JOptionPane.ERROR_MESSAGE);
	    }
	}

	/**
	 * Do actual operation on one business object.
	 */
	public void performStep(int step) {
	    if (idLongs_[step] != null)
		doPAF(idLongs_[step]);
	}

	public void doPAF(long id) {
	    CalibrationBlock cb;
	    java.lang.Class tableClass;

	    try {
		ObjectManager mgr = ObjectManager.getObjectManager();

		tableClass = Config.getCfg().getClassFromId(id);
		Object obj = mgr.getBusObj(folderView_.getMedia(), id, tableClass);
		// Objects that are not calibration blocks are skipped silently and leave getHDR_
		// unchanged, so the next valid block still gets the header.
		if (!(obj instanceof CalibrationBlock)) {
		    return;
		}
		cb = (CalibrationBlock) obj;

		// Verify that this is a valid object

		String failReason = cb.verify();

		// A non-empty reason from verify() rejects the block: a dialog is shown and nothing is
		// appended, and the header flag stays set for the next block.
		if (!failReason.equals("")) {
		    String name = "'" + cb.getName() + "'";
		    String [] mesg = new String []
			{
			    failReason,
			    " ",
			    name + " cannot be displayed in OBD (PAF) format."};

		    JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
				mesg,
				"Error",
				JOptionPane.ERROR_MESSAGE);
		    return;
		}

		// The block is appended to the text and the list together, keeping both in step for the
		// save listener.
		buf.append(cb.toOBDFormat(getHDR_, true));
		cbList.addElement(cb);
	    }
	    catch (ObjectNotFoundException ex) {
		ex.printStackTrace();
		announceNoObject(ex);
		return;
	    }
	    catch (ObjectIOException ex) {
		announceIOError(ex);
		return;
	    }

	    // Only the first block written carries the header
	    getHDR_ = false;
	}
    } // IncrementalReport

    /**
     * Text display that can save the shown blocks in OBD (PAF) format.
     */
    public static class PafTextDisplayWidget extends TextDisplayWidget {

	private CalibrationBlock[] cbList;

	PafTextDisplayWidget() {
	    super();
	}

	public void setCBs(CalibrationBlock[] cbList) {
	    this.cbList = cbList;
	}

	private JMenu getFileMenu() {
	    return fileMenu;
	}

	private JTextArea getTextArea() {
	    return textArea_;
	}

	/**
	 * Attaches the save handler to saveReport_, which is inherited from TextDisplayWidget.
	 */
	public void createSaveActionListener() {
	    saveReport_.addActionListener(new SaveActionListener());
	}

	/**
	 * Write the blocks in OBD (PAF) format to an ASCII file.
	 */
	public class SaveActionListener implements ActionListener {

	    /** Null constructor. */
	    public SaveActionListener() {
	    }

	    /** Action Listener. */
	    public void actionPerformed(ActionEvent ev) {
		JFileChooser chooser = new SwingFileChooser();
		int returnVal = chooser.showSaveDialog(getFileMenu());

		// Any result other than approve, such as cancel, returns without writing anything.
		if (returnVal != JFileChooser.APPROVE_OPTION) {
		    return;
		}
		try {
		    StringBuffer buf = new StringBuffer();
		    for (int i = 0; i < cbList.length; i++) {
			// The header goes only on the first block, as in the display, but the second argument
			// is false here, while the report passes true.
			if (i == 0) {
			    buf.append(cbList[i].toOBDFormat(true, false));
			} else {
			    buf.append(cbList[i].toOBDFormat(false, false));
			}
		    }
		    // The whole text is written to the chosen file's absolute path in one call.
		    FileIOUtils.stringToFile(buf.toString(), chooser.getSelectedFile().getAbsolutePath());
		}
		catch (Throwable thr) {
		    // Any failure while building or writing the file is reported in a dialog; the
		    // displayed report stays.
		    JOptionPane.showMessageDialog(PafTextDisplayWidget.this, "Failed to write file contents.",
			    "Save", JOptionPane.ERROR_MESSAGE);
		    return;
		}
	    }
	}  // Save

    }  //  PafTextDisplayWidget

}
