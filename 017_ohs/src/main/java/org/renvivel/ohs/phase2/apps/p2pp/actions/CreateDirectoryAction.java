package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.FolderFactory;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * Creates a new directory.
 */
public class CreateDirectoryAction extends ActionSuperclass {

    /**
     * Creates a directory under the selected folder, lets the user name it, and removes it again
     * on cancel.
     */
    private static Logger stdlog_ = Logger.getLogger(CreateDirectoryAction.class);

    /**
     * The device to create the directory in.
     */
    Media device_;

    /**
     * The hierarchy view where the directory is to go.
     */
    HierarchyView hView_;

    /**
     * The parent frame of the view.
     */
    private JFrame parentFrame_;

    /**
     * Constructor for the action.
     *
     * @param parentFrame The parent frame of the view containing the HierarchyView.
     * @param device      The device to create the new directory in.
     * @param hierView    Where to acquire the selected node.
     */
    public CreateDirectoryAction(JFrame parentFrame, Media device, HierarchyView hierView) {
        super(hierView, "New");
        device_ = device;
        hView_ = hierView;
        parentFrame_ = parentFrame;
    }

    /**
     * Create a new directory inside the selected folder.
     *
     * @param actionEvent Not used.
     */
    public void actionPerformedImpl(ActionEvent actionEvent) {

        // We are operating on the selected folder so get it and if we
        // fail to get one then we have to complain to the user

        Persistence mgr = Persistence.getInstance();

        try {
            Folder selectedFolder = hView_.getSelectedFolder();
            if (selectedFolder == null) {
                JOptionPane.showMessageDialog(parentFrame_,
                        new Object[]{"There is no selected folder.", "Where should the new folder be created?"},
                        "Nothing selected",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            DirectoryNode parent = selectedFolder.getNode();
            // The directory is created and persisted before the name dialog, so the dialog has a
            // folder to rename.
            DirectoryNode newChild = parent.getDirectory(mgr.createDirectory(device_, parent));

            // We need to create a view on the new folder before we
            // rename it via the dialog box, otherwise we dont have it.
            // But there is an implication, on cancelling we must remove
            // the view. (it is a persistent blank folder)

            Folder aFolder = FolderFactory.getFolder(device_, newChild);
            // On cancel the blank directory is deleted, otherwise it would remain as a persistent
            // unnamed folder.
            if (!createDirectoryViaDialog(parentFrame_, hView_, aFolder)) {
                stdlog_.debug("Delete directory " + newChild);
                mgr.deleteDirectory(device_, newChild);
            }

        } catch (ObjectIOException e) {

            announceIOError(e);
        }
    }

    /**
     * Returns true only after an OK and rename; false means nothing was renamed and the caller
     * must clean up.
     */
    public boolean createDirectoryViaDialog(JFrame parentFrame, JComponent comp, Folder folder) {

        Persistence om = Persistence.getInstance();
        String oldName = folder.getNode().getDescription();

        // Send a dialog to the user requesting the new folder name
        JTextField newField = new JTextField();
        newField.setText(oldName);

        // Uses the field parentFrame_, not the parentFrame argument, as the dialog owner.
        SimpleInputDialog dialog = new SimpleInputDialog(parentFrame_,
                "Enter new name",
                "Enter the new name for the folder: " + oldName,
                new String[]{"New name:"},
                new Component[]{newField});
        dialog.show();
        if (dialog.getUserChoice() == JOptionPane.OK_OPTION) {
            // The comparison ignores case; the extra dialog is only shown, and the rename still
            // happens.
            if (newField.getText() != null && newField.getText().equalsIgnoreCase("where did it come from")) {
                JOptionPane pane = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, ImageUtils.getIcon("linked.gif"));
                JDialog choiceDialog = pane.createDialog(parentFrame_, "Welcome");
                choiceDialog.show();
            }

            // Any text is accepted, including an empty name; no validation happens here.
            om.renameDirectory(folder.getMedia(), folder.getNode(), newField.getText());
            return true;
        }
        return false;
    }
}
