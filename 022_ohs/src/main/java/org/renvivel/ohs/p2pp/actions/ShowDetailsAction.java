/*
 * Opens a detail view for the single object selected in the folder view, read from the device
 * given at construction. The object's class is resolved from its id and passed, together with the
 * id, to the main window's view. Lookup and I/O failures become error dialogs.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
*  Displays the details of the object selected in the folder view.
*/

public class ShowDetailsAction extends ActionSuperclass {
    private ObjectContainer folderView_;
    private Media device_;

    public ShowDetailsAction(Media device, ObjectContainer folderView) {
	super((JComponent)folderView, "Display Object Details");
	device_ = device;
	folderView_ = folderView;
    }


    public void actionPerformedImpl(ActionEvent ae) {
	// Only one selected id is read; null stands for no selection and leads to the error dialog.
	Long objId = folderView_.getSelected();
	if (objId == null) { // Nothing selected
	    JOptionPane.showMessageDialog(
		folderView_.getTopLevelAncestor(), new Object[] {
		"There is no selected object to display.",
		"Which object should be displayed?"},
		"Nothing selected",
		JOptionPane.ERROR_MESSAGE);

	    return;
	}

	try {
	    // Config maps the id to its business class, so showObject receives both without this
	    // action loading the object; both exceptions are reported against the folder view.
	    Class busType = Config.getCfg().getClassFromId(objId);
	    MainWindow.getView().showObject(device_, objId, busType, true, true);
	} catch (ObjectIOException ioe) {
	    ErrorMessages.announceIOError((JComponent)folderView_, ioe);
	} catch (ObjectNotFoundException onfe) {
	    ErrorMessages.announceNoObject((JComponent)folderView_, onfe);
	}
    }
  }
