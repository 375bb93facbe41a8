/*
 * Deletes the folder selected in a hierarchy view after a chain of guards, each of which shows a
 * dialog and returns when it fails. A folder must be selected, and it must not sit at the top of
 * the hierarchy. Its listing must hold no business objects. The user must confirm, and the
 * persistence layer must report the deletion as successful. Only that final deleteDirectory call
 * changes anything on the medium, and I/O errors from listing or deleting are announced rather
 * than thrown.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.p2pp.HierarchyView;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Action taken when user selects 'Delete' from a menu on the Hierarchy
 * View window.
 * 
 * <br>
 * Represents a command to delete a folder.
 * 
 */
public class DeleteDirectoryAction extends ActionSuperclass {

    /**
     * The medium from which the folder's contents are listed and from which the directory is
     * deleted.
     */
    Media device_;

    HierarchyView hView_;

    private JFrame parentFrame_;

    /**
     * Constructor.
     * 
     * @param device
     *            The storage medium in which the folder should be deleted.
     * @param hView
     *            The Hierarchy View(?)
     */
    public DeleteDirectoryAction(JFrame parentFrame, Media device, HierarchyView hView) {
        // The hierarchy view is passed to the superclass together with the menu label "Delete".
        super(hView, "Delete");
        device_ = device;
        hView_ = hView;
        parentFrame_ = parentFrame;
    }

    /**
     * Delete an empty folder.
     */
    public void actionPerformedImpl(ActionEvent actionEvent) {
        ObjectManager dos = Persistence.getInstance();
        try {
            Folder folder = hView_.getSelectedFolder();
            if (folder == null) {
                JOptionPane
                        .showMessageDialog(
                                parentFrame_,
                                new Object[] {
                                        "There is no selected folder.",
                                        "Which folder should be deleted?" },
                                "Nothing selected",
                                JOptionPane.ERROR_MESSAGE);
                return;
            }

            DirectoryNode currentNode = folder.getNode();
            DirectoryNode parentNode = currentNode.getParent();
            // A folder counts as top-level when its node has no parent, or when its parent has no
            // parent. For example, a folder whose parent is the root node has a grandparent of
            // null, so it is refused.
            if (parentNode == null || parentNode.getParent() == null) {

                JOptionPane.showMessageDialog(hView_.getTopLevelAncestor(),
                        new Object[] { "Top-level folders cannot be deleted." },
                        "Cannot delete",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            //
            // Before a folder can be deleted, we must make sure there are no
            // business objects inside.
            //
            Summary[] objects = dos.listObjects(device_, folder.getNode());
            // The folder can be deleted only when the listing is empty or holds exactly one entry
            // whose class is Folder. Two entries of any kind, or a single entry of another class,
            // block the deletion.
            if (objects.length > 1
                    || (objects.length == 1 && objects[0].getObjectClass() != Folder.class)) {

                JOptionPane
                        .showMessageDialog(
                                parentFrame_,
                                "Cannot delete folder because it still contains data.\n"
                                        + "To delete the folder, delete its contents first and\n"
                                        + "then delete the folder.",
                                "Cannot delete folder",
                                JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Ask for confirmation before deleting.
            int answer = JOptionPane.showConfirmDialog(new JFrame(
                    "Deletion Dialog"),
                    "Are you sure you want to delete folder "
                            + folder.getName() + " ?", "Delete",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null);
            // Only OK lets the deletion go ahead. Closing the dialog or choosing Cancel returns
            // without touching the medium.
            switch (answer) {
                case JOptionPane.CLOSED_OPTION:
                    return;
                case JOptionPane.CANCEL_OPTION:
                    return;
            }
            // deleteDirectory reports failure through its boolean result as well as through
            // ObjectIOException, so a false result gets its own warning.
            if (!dos.deleteDirectory(device_, folder.getNode())) {

                JOptionPane
                        .showMessageDialog(
                                parentFrame_,
                                "Cannot delete folder",
                                "Cannot delete folder",
                                JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (ObjectIOException odEx) {
            // Reached when listing the folder's objects or deleting the directory throws.
            announceIOError(odEx);
        }
    }
}
