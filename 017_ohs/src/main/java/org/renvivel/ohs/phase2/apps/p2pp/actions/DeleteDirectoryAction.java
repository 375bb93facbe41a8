/*
 * Deletes the folder selected in a hierarchy view, after a series of guards that each end the
 * action with a dialog. A folder must be selected, it must lie below the top level, and it must
 * hold nothing or a single folder entry. The user then confirms, and Persistence removes the
 * directory from the configured media. A false result is reported as a warning, and an
 * ObjectIOException from listing or deleting goes to announceIOError.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 *
 *  This is a class which provides the AbstractAction for the deleting a directory of objects.
 */
public class DeleteDirectoryAction extends ActionSuperclass
{

    private static Logger stdlog_ =
        Logger.getLogger(DeleteDirectoryAction.class);

    /**
     * Media on which the folder's contents are listed and the directory is deleted; hView_
     * supplies the selection and serves as a dialog parent.
     */
    Media device_;
    HierarchyView hView_;
    private JFrame parentFrame_;

    public DeleteDirectoryAction(JFrame parentFrame, Media device,
                                    HierarchyView hView)
    {

        super(hView, "Delete");
        device_ = device;
        hView_ = hView;
        parentFrame_ = parentFrame;

    }			// end of constructor

    public void actionPerformedImpl(ActionEvent e)
    {
        Persistence objMgr = Persistence.getInstance();
        int user_choice;

        try
        {

            Folder sel = hView_.getSelectedFolder();

            if (sel  == null)
            {
                JOptionPane.showMessageDialog(parentFrame_,
                    new Object[]{ "There is no selected folder.", 
                        "Which folder should be deleted?"},
                    "Nothing selected",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }    // end if (sel == null)

            // The guard needs both the parent and the grandparent of the selected node. For a
            // chain root, A, B: selecting A gives parent root, which has no parent, so A is
            // refused; selecting B gives parent A, whose parent is root, so B may be deleted.
            DirectoryNode dirNode = sel.getNode().getParent();

            if (dirNode == null || dirNode.getParent() == null)
            {
                JOptionPane.showMessageDialog(hView_.getTopLevelAncestor(),
                    new Object[]{ "Top-level folders cannot be deleted." },
                    "Cannot delete",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }    // end if (dirNode == null)
            
            // check if there is something in the folder
            // we can delete it only if there is nothing or just a subdirectory
            Summary [] sums = objMgr.listObjects(device_, sel.getNode());
            // Two cases are accepted: zero entries, or exactly one entry whose class is Folder
            // itself. Classes are compared by identity, so subclasses do not count; one non-folder
            // entry or any two entries are refused.
            if(sums.length > 1 || 
                (sums.length == 1 && sums[0].getObjectClass() != Folder.class))
            {
                JOptionPane.showMessageDialog(parentFrame_,
            "Cannot delete folder because it still contains data.\n" +
            "To delete the folder, delete its contents first and\n" +
            "then delete the folder.",
                "Cannot delete folder",
                JOptionPane.WARNING_MESSAGE);
                return;
            }

            // check with the user if the folder is to be deleted

            user_choice =
                JOptionPane.showConfirmDialog(new JFrame(
                    "Deletion Dialog"),
                    "Are you sure you want to delete folder " +
                    sel.getName() + " ?", "Delete",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null);

            // Only a closed or cancelled dialog stops here; OK and any other answer fall through
            // to the default branch and delete.
            switch (user_choice)
            {
                case JOptionPane.CLOSED_OPTION:
                case JOptionPane.CANCEL_OPTION:
                    return;                       // the user changed her/his mind
                default://the user agreed and wants to delete
                    boolean folderDeleted = objMgr.deleteDirectory(
                        device_, sel.getNode());

                    // Success shows nothing; break only leaves the switch, so both outcomes end
                    // the method.
                    if (!folderDeleted)
                    {
                        JOptionPane.showMessageDialog(parentFrame_,
                            "Cannot delete folder",
                            "Cannot delete folder",
                            JOptionPane.WARNING_MESSAGE);
                        break;
                    }

            }			// end switch user choice
        }
        catch (ObjectIOException ex)
        {
            announceIOError(ex);
        }

    }

}
