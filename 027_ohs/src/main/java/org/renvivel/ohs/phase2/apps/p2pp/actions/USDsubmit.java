/*
 * Submits the observing run of the folder selected in the hierarchy view through
 * persistence.usdSubmit. Before that it requires authentication and a service-mode run, and the
 * user must confirm that the obs and readme files are checked in.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * allows a service mode USD user to submit the observing run via usd-submit
 * 
 */

public class USDsubmit extends ActionSuperclass{
	private static TextDisplayWidget log_= new TextDisplayWidget("Readme Verification Report");
    private HierarchyView hView_;
	private static Logger stdlog_ = Logger.getLogger(USDsubmit.class);
	
	/**
	 *  Creates a new USDsubmit object.
	 */
	public USDsubmit (HierarchyView hView) {
		super(hView, "CheckIn Readme");
		hView_=hView;
	}
	
	public void actionPerformedImpl(ActionEvent ev) {
		Persistence persistence = Persistence.getInstance();
		ObservingRun or=null;
       // Returns without a message if authentication is not obtained.
       if (!OHSApplication.ensureAuthenticated()) {
            return;
        }

		try {
				// With no folder selected the action does nothing.
				if (hView_.getSelectedFolder() == null) {
					return;
				}
				or = hView_.getSelectedFolder().findObsRun();
			} catch (ObjectIOException e1) {
				ErrorMessages.announceIOError(hView_, e1);
				return;
			}
		// Only runs whose obs mode is "S", in any case, may be submitted.
		if (!or.getObsMode().equalsIgnoreCase("S")) {
			JOptionPane.showMessageDialog(hView_.getTopLevelAncestor(), 
					new Object[] {"usd-submit is only for service mode runs","Cannot send e-mail"},
					"Cannot Send E-mail",
					JOptionPane.OK_OPTION);
			return;
		}

		int option=JOptionPane.showConfirmDialog(hView_.getTopLevelAncestor(), 
                new Object[] {"Are you sure all your obs and readme files are checked in ?"}, "Continue with usd-submit", JOptionPane.OK_CANCEL_OPTION);
			// Closing the dialog or pressing Cancel aborts; only OK falls through the default
			// branch to submission.
			switch (option) {
			case JOptionPane.CLOSED_OPTION:
				return;
			case JOptionPane.CANCEL_OPTION:
				return;
			default:
			}
			// Each failure is reported through ErrorMessages with the hierarchy view as parent,
			// and nothing is retried.
			try {
				persistence.usdSubmit(or);
			} catch (ObjectIOException e) {
				ErrorMessages.announceIOError(hView_, e);
			} catch (ObjectNotFoundException e) {
				ErrorMessages.announceNoObject(hView_, e);
			} catch (IOException e) {
				ErrorMessages.announceIOError(hView_, e);
			}
			return;
	}
}
