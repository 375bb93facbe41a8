/*
 * Runs a chain of guards before it changes anything. The user must be authenticated and the
 * selected folder's run must be in service mode. The run must have a readme that is checked in,
 * and the user must confirm. Only then does the persistence layer check the readme out. After that
 * the in-memory readme is marked not checked in, the main window's readme icon switches on and a
 * visible readme editor is reloaded with the run.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.phase2.apps.p2pp.ReadmeEditView;

/**
 * Checks out the readme file of the observing run selected in the hierarchy view, so it can be
 * edited again: the counterpart of CheckInReadmeAction.
 */
public class CheckOutReadmeAction extends ActionSuperclass {

	  private HierarchyView hView_;

	  public CheckOutReadmeAction(HierarchyView hView) {
	    super(hView, "CheckOut Readme");
	    hView_ = hView;
	  }

	  public void actionPerformedImpl(ActionEvent ev) {
	    ObservingRun or = null;

	    // Stops without a message of its own when ensureAuthenticated returns false.
	    if (!OHSApplication.ensureAuthenticated()) return;
	    try {
			// Finding the run can fail with an I/O error, which is reported before the action
			// stops.
			or=hView_.getSelectedFolder().findObsRun();
		} catch (ObjectIOException e1) {
			ErrorMessages.announceIOError(hView_,e1);
			return;
		}

	    // The comparison ignores case, so a mode of "s" also counts as service mode.
	    if (!or.getObsMode().equalsIgnoreCase("S")) {
	      JOptionPane.showMessageDialog(hView_.getTopLevelAncestor(),
	          new Object[] { "Only readme files for service-mode Observing Runs",
	              "can be checked-out." }, "Cannot Check-Out",
	          JOptionPane.ERROR_MESSAGE);
	      return;
	    }

	    Readme readme = or.getReadme();
	    if (readme == null) {
	      JOptionPane.showMessageDialog(hView_, new Object[] {
	              "Readme file not created yet for this observing run"
	               }, "Readme Not Created",
	          JOptionPane.ERROR_MESSAGE);
	      return;
	    }

	    // A readme that is already checked out is refused here, so it is never checked out twice.
	    if (!readme.isCheckedIn()) {
	      JOptionPane.showMessageDialog(hView_.getTopLevelAncestor(),
	          new Object[] { "Readme is not checked in" },
	          "Cannot Check-Out", JOptionPane.ERROR_MESSAGE);
	      return;
	    }

	    int option = JOptionPane.showConfirmDialog(hView_.getTopLevelAncestor(),
	        new Object[] { "Are you sure you want to check-out the readme file for this run ?" },
	        "Continue with Check-Out?", JOptionPane.OK_CANCEL_OPTION);
	    // Cancel or closing the dialog stops the action before anything is changed.
	    if (option != JOptionPane.OK_OPTION) return;

	    try {
			// The stored check-out comes first, so if it throws, the readme flag, the icon and the
			// editor stay as they were.
			Persistence.getInstance().checkOutReadmeFile(or);
			// Updating the in-memory flag makes the checked-in guard above refuse a second
			// check-out of this readme.
			readme.setCheckedIn(false);
			MainWindow.getPrincipalWindow().setReadmeIcon(true);
			// Sets the updated readme on the run again before the editor is given the run.
			or.setReadme(readme);
			// Only a visible editor is reloaded; a hidden one keeps what it had.
			if(ReadmeEditView.getInstance().isVisible()){
				ReadmeEditView.getInstance().init(or);
			}
		} catch (ObjectIOException e) {
			ErrorMessages.announceIOError(hView_,e);
		} catch (ObjectNotFoundException e) {
			// A missing stored object gets its own message, separate from I/O errors.
			ErrorMessages.announceNoObject(hView_,e);
		} catch (IOException e) {
			ErrorMessages.announceIOError(hView_,e);
		}
	  }
	}
