/*
 * Opens the single selected object of a folder contents view in the main window's viewer, always
 * reading it from the database medium. The object's class is derived from its id through the
 * configuration. Lookup and I/O failures are reported against the view rather than thrown.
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
 * Action performed when user selects 'Display Object Details' on the context
 * menu on the folder contents view.
 * <p>
 * Displays the selected business object, read from the database.
 * 
 */
public class EditDbDetailsAction extends ActionSuperclass {

    private ObjectContainer folderView_;

    /**
     * Constructor.
     * 
     * @param folderContentsView
     *            Contains the selected objects.
     */
    public EditDbDetailsAction(ObjectContainer folderContentsView) {
        super((JComponent) folderContentsView,
                "Display Object Details");
        folderView_ = folderContentsView;
    }

    /**
     * Display the selected object.
     */
    public void actionPerformedImpl(ActionEvent actionEvent) {
        Long selected = folderView_.getSelected();
        // With no selection nothing is opened: the user sees an error and the method returns.
        if (selected == null) {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                    new Object[] { "There are no selected Business Objects ",
                            "Which object do you" + "wish to edit?" },
                    "Nothing selected", JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            // The medium is fixed to Media.DBASE, whatever medium the view's objects otherwise
            // come from.
            MainWindow.getView().showObject(
                    Media.DBASE,
                    selected,
                    Config.getCfg().getClassFromId(selected),
                    true, true);

        } catch (ObjectIOException odEx) {
            // Errors are reported through ErrorMessages directly, with the view as the parent
            // component for the dialog.
            ErrorMessages.announceIOError((JComponent) folderView_, odEx);
            return;
        } catch (ObjectNotFoundException odEx) {
            ErrorMessages.announceNoObject((JComponent) folderView_, odEx);
            return;
        }
    }

}
