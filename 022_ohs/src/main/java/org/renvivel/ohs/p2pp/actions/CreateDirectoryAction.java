/*
 * Creates a new folder beneath the folder selected in a hierarchy view and then lets the user name
 * it. actionPerformedImpl first creates the directory on the storage medium and wraps the new node
 * in a Folder. It then passes that Folder to createDirectoryViaDialog, which renames the directory
 * to the text the user enters. If the dialog is cancelled, the freshly created directory is
 * deleted again, so a cancelled action leaves no folder behind. An ObjectIOException from any of
 * these persistence calls is reported through announceIOError.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.p2pp.FolderFactory;
import org.renvivel.ohs.p2pp.HierarchyView;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.utilities.ImageUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Action taken when user selects 'New folder' from a menu on the Hierarchy
 * View window.
 * 
 * <br>
 * Represents a command to create a new folder below the specified one.
 * 
 */
public class CreateDirectoryAction extends ActionSuperclass {

    /**
     * The medium passed to createDirectory, FolderFactory.getFolder and deleteDirectory.
     */
    Media device_;

    HierarchyView hView_;

    /**
     * The owner window for the error dialog and the naming dialog.
     */
    private JFrame parentFrame_;

    /**
     * Constructor.
     * 
     * @param device
     *            The storage medium in which the folder should be created.
     * @param hView
     *            The Hierarchy View(?)
     */
    public CreateDirectoryAction(JFrame parentFrame, Media device,
            HierarchyView hView) {
        // The hierarchy view is handed to the superclass together with the menu label "New".
        super(hView, "New");
        device_ = device;
        hView_ = hView;
        parentFrame_ = parentFrame;
    }

    /**
     * Create a folder in a user-specified directory.
     */
    public void actionPerformedImpl(ActionEvent actionEvent) {
        Persistence dos = Persistence.getInstance();
        try {
            Folder folder = hView_.getSelectedFolder();
            // Without a selection there is no parent node to create under, so the user is told and
            // nothing is created.
            if (folder == null) {

                JOptionPane
                        .showMessageDialog(
                                parentFrame_,
                                new Object[] {
                                        "There is no selected folder.",
                                        "Where should the new folder be created?" },
                                "Nothing selected",
                                JOptionPane.ERROR_MESSAGE);
                return;
            }

            DirectoryNode currentNode = folder.getNode();

            // From this point the directory exists on the medium before the user has named it. Its
            // initial description is the text that the naming dialog pre-fills.
            DirectoryNode newNode = currentNode.getDirectory(dos
                    .createDirectory(device_, currentNode));

            Folder newFolder = FolderFactory.getFolder(device_, newNode);

            if (!createDirectoryViaDialog(parentFrame_, hView_, newFolder)) {
                // Undo the create if the user cancels.
                dos.deleteDirectory(device_, newNode);
            }
        } catch (ObjectIOException odEx) {
            // An ObjectIOException from creating the directory or from the undo delete is reported
            // here, and the method ends.
            announceIOError(odEx);
        }
    }

    /**
     * Shows a one-field input dialog pre-filled with the folder's current description. When the
     * user accepts, it renames the folder's directory, on the folder's own medium, to the entered
     * text and returns true. The text is passed on unchanged, so an empty name is not rejected
     * here.
     */
    public boolean createDirectoryViaDialog(JFrame frame, JComponent component,
            Folder folder) {
        // Create a dialog for the user to enter the name
        Persistence dos = Persistence.getInstance();
        String dirName = folder.getNode().getDescription();

        JTextComponent one = new JTextField();
        one.setText(dirName);
        String[] labels = new String[1];
        String sendIt = "";
        labels[0] = "New name:";
        sendIt = "Enter the new name for the folder: " + dirName;

        Component[] components = new Component[1];
        components[0] = one;
        SimpleInputDialog idialog = new SimpleInputDialog(parentFrame_,
                "Enter new name", sendIt, labels, components);
        idialog.show();
        // Only choice 0 leads to a rename. Every other value returns false, which makes
        // actionPerformedImpl delete the new directory.
        if (idialog.getUserChoice() == 0) {
            // Entering this exact phrase, in any letter case, first shows an extra information
            // dialog titled Welcome with an icon. The rename to that same text still happens
            // afterwards.
            if (one.getText() != null
                    && one.getText().equalsIgnoreCase("where did it come from")) {
                final JOptionPane optionPane = new JOptionPane("", // Message
                        JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION,
                        ImageUtils.getIcon("linked.gif")); // Icon

                final JDialog dialog = optionPane
                        .createDialog(parentFrame_, "Welcome"); // Title
                dialog.show();
            }
            dos.renameDirectory(folder.getMedia(), folder.getNode(),
                    one.getText());
            return true;
        } else {
            return false;
        }
    }
}
