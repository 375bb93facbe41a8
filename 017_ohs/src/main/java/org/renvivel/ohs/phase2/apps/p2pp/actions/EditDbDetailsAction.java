/*
 * Shows the details of the one business object selected in an object container, loading it from
 * the database media with its class looked up from the id through Config. With no selection, an
 * error dialog ends the action. ObjectIOException and ObjectNotFoundException are announced
 * through ErrorMessages against the container. The container is cast to JComponent in the
 * constructor and in both handlers, so it must be one.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;

public class EditDbDetailsAction extends ActionSuperclass
{
    private ObjectContainer folderView_;

    public EditDbDetailsAction(ObjectContainer folderView)
    {
        super((JComponent) folderView, "Display Object Details");
        folderView_ = folderView;
    }

    public void actionPerformedImpl(ActionEvent e)
    {
        Long objId = folderView_.getSelected();

	if (objId == null) {
	    JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					  new Object[]{ "There are no selected Business Objects ", 
							    "Which object do you " + 
							    "wish to edit?"},
					  "Nothing selected",
					  JOptionPane.ERROR_MESSAGE);
	    return;
        }

	try {
            // The class is derived from the id alone, so only the id from the selection is needed.
            MainWindow.getView().showObject(Media.DBASE, objId,
                Config.getCfg().getClassFromId(objId), true,
                true);
	} catch (ObjectIOException err)	{
		ErrorMessages.announceIOError((JComponent) folderView_, err);	
	} catch (ObjectNotFoundException err)	{
		ErrorMessages.announceNoObject((JComponent) folderView_, err);
	}
    }		// end actionPerformedImpl

}
