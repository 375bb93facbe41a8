/*
 * Shows the single selected business object as stored in the database, resolving its class from
 * the id, or warns in a dialog when nothing is selected.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Performed when the user wishes to display the details of the selected
 * business object, as stored in the database.
 */

public class EditDbDetailsAction extends ActionSuperclass
{
   private ObjectContainer folderView_;
	public EditDbDetailsAction(ObjectContainer view_)
	{
     // The container is cast to JComponent here and in the error handlers, so it must be a Swing
     // component.
     super((JComponent) view_,"Display Object Details");
     folderView_ = view_;  //Maybe we should work on FolderGridView here if it is possible
	}

	public void actionPerformedImpl(ActionEvent ev)
	{
     Long id = folderView_.getSelected();
     // A null id means no selection; the dialog uses message type 0, which is JOptionPane's error
     // style.
     if ( id == null )
     {
        JOptionPane
					.showMessageDialog(
						folderView_.getTopLevelAncestor(),
						new Object[]{"There are no selected Business Objects ",
        "Which object do youwish to edit?"},
						"Nothing selected",
						0);
     }
     else
     {
         try {
             // The class comes from Config by id, and the object is opened from Media.DBASE in the
             // main window's view. Lookup or I/O failures are announced against the container.
             MainWindow.getView().showObject(Media.DBASE,id,Config.getCfg().getClassFromId(id), true,true);
         } catch (ObjectIOException e) {
             ErrorMessages.announceIOError((JComponent) folderView_,e);
         } catch (ObjectNotFoundException e) {
             ErrorMessages.announceNoObject((JComponent) folderView_,e);
         }
     }
}
}
