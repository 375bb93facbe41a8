package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Action class for renaming the selected folder.
 */
public class RenameDirectoryAction extends org.renvivel.ohs.apps.actions.ActionSuperclass {

    HierarchyView hView_;
    private JFrame parentFrame_;

    public RenameDirectoryAction (JFrame parentFrame,
                                  HierarchyView hView) {
        super (hView, "Rename");
        hView_ = hView;
        parentFrame_ = parentFrame;
    }

    /**
     * getSelectedFolder and the node lookups can throw ObjectIOException, which is reported by the
     * catch at the end.
     */
    public void actionPerformedImpl(ActionEvent e) {
        try {
            Folder fol = hView_.getSelectedFolder();
            if (fol == null) {
                JOptionPane.showMessageDialog(
                            parentFrame_,
                            new Object[] { "There is no selected folder.",
                            "Which folder should be renamed?"},
                            "Nothing selected",
                            JOptionPane.OK_OPTION);

            } else {

                DirectoryNode parentNode = fol.getNode().getParent ();
                // A folder counts as top-level when its node has no parent, or its parent has no
                // parent. So root/A cannot be renamed, while root/A/B can.
                if (
                    (parentNode == null) || (parentNode.getParent() == null)
                    )
                {
                JOptionPane.showMessageDialog(
                            parentFrame_,
                            new Object[] { "Top-level folders cannot be renamed." },
                            "Cannot rename",
                            JOptionPane.OK_OPTION);
                   return;
                }
                // The boolean result is ignored here; a cancelled dialog simply changes nothing.
                renameDirectoryViaDialog(parentFrame_, hView_, fol);
            }
        } catch ( ObjectIOException ioe ) { announceIOError ( ioe ); }
    }


    /**
     * Show a dialog with an appropriate title and information
     * message, and let the user type the new name in a text box.
     * If the user confirms, renames the persistent directory node.
     * @param jFrame the parent frame.
     * @param jc the view displaying the directory to be renamed.
     * @param folder the folder to be renamed.
     * @return true if the action was completed, false if cancelled by the user.
     */
    public boolean renameDirectoryViaDialog(JFrame jFrame,
                               JComponent jc,
                               Folder folder) {
        Persistence persistence = Persistence.getInstance();
        String dirNodeName = folder.getNode().getDescription();
        JTextField newName = new JTextField ();
        // The field is pre-filled with the current name, so confirming without editing renames the
        // folder to the same name.
        newName.setText(dirNodeName);
        SimpleInputDialog dirNameDialog = new SimpleInputDialog(
                                                  parentFrame_,
                                                  "Enter new name",
                                                  "Enter the new name for the folder: " + dirNodeName,
                                                  new String[]{"New name:"},
                                                  new Component[]{newName});
        dirNameDialog.show
                ();
        // getUserChoice is read right after show returns, and only choice 0 counts as
        // confirmation. The text is passed on unchecked, so an empty name also reaches
        // renameDirectory.
        if (dirNameDialog.getUserChoice()==0) {
            persistence.renameDirectory(folder.getMedia(),
                                        folder.getNode(),
                                        newName.getText());
            return true;
        }
        else return false;
    }

}
