package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;

/**
 * The "show" action. The
 * user has probably used the "object" menu to get here.
 * Within OT/P2PP this action is equivalent to to the 
 * "edit" action.
 */
public class ShowDetailsAction extends ActionSuperclass {
	
	private ObjectContainer folderView_;
	private Media device_;
	
	/**
	 * Instantiate the action.
	 * @param device The media the object is read from.
	 * @param folderView The presenter of the object to be displayed.
	 */
	public ShowDetailsAction(Media device, ObjectContainer folderView) {
		super((JComponent) folderView, "Display Object Details");
			
		device_ = device;
		folderView_ = folderView;
    }

    /**
	 * Event handler. It is called by the Swing system when this action
	* executes. <br>
	* Essentially, the GUI-selected object is displayed with this action.
	*/
	public void actionPerformedImpl(ActionEvent evt) {
		// Only one selected id is used; in a multiple selection the others are ignored.
		Long idLong = folderView_.getSelected();

		if (idLong == null) {
			JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {
				"There is no selected object to display.",
				"Which object should be displayed?"
			}, "Nothing selected", JOptionPane.ERROR_MESSAGE);

			return;
		}
		try {
			
			// As with the refresh action, the object class is taken from its id. The two true
			// flags are passed on to showObject unchanged.
			MainWindow.getView().showObject(device_, idLong, 
				Config.getCfg().getClassFromId(idLong),
				true, true);
		} catch (ObjectIOException e) {
			// Both read failures and missing objects are reported against the folder view and
			// leave the current display as it is.
			ErrorMessages.announceIOError((JComponent) folderView_, e);
        } catch (ObjectNotFoundException e) {
			ErrorMessages.announceNoObject((JComponent) folderView_, e);
        }
    }
}
