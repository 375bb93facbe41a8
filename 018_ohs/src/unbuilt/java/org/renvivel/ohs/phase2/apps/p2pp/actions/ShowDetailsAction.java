/*
 * Opens the detail view of the single selected object in a folder view. The container supplies the
 * selected id, and with none selected the action warns and stops. Otherwise the object's class is
 * resolved from the id through Config, and MainWindow's view is asked to show it from the
 * configured medium. I/O and not-found failures are reported in dialogs anchored to the folder
 * view.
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
 * Action class for Show Details.
 */
public class ShowDetailsAction extends org.renvivel.ohs.apps.actions.ActionSuperclass {

    private Media device_;
    private ObjectContainer folderView_;

    public ShowDetailsAction(Media device,
                               ObjectContainer folderView) {
        super((JComponent) folderView, "Display Object Details");
        device_ = device;
        folderView_ = folderView;
    }

    public void actionPerformedImpl(ActionEvent e) {
        // Only one id is used here; null means nothing is selected.
        Long longProxy = folderView_.getSelected();

        if (longProxy == null) {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                          new Object[] { "There is no selected object to display.",
                                          "Which object should be displayed?"},
                                          "Nothing selected",
                                          JOptionPane.OK_OPTION);
            return;
        }

        try {
            // The class is looked up from the id through Config before the view receives it; both
            // boolean flags are fixed at true.
            MainWindow.getView().showObject(device_, longProxy,
                                    Config.getCfg().getClassFromId(longProxy),
                                    true,true);
        }

        catch (ObjectIOException ioe) {
            // Both kinds of failure are shown against the folder view itself, cast to JComponent.
            ErrorMessages.announceIOError((JComponent) folderView_, ioe);
        }
        catch (ObjectNotFoundException badID) {
            ErrorMessages.announceNoObject((JComponent) folderView_, badID);
        }
    }
}
