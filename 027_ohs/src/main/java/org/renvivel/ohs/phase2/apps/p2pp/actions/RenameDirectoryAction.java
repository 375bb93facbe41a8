package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 *
 * The action of renaming a directory node.
 */
public class RenameDirectoryAction extends ActionSuperclass {

    /**
     * Instantiate the action.
     * @param parentFrame The frame underlying any dialog.
     * @param hView The hierarchy view holding the selected folder.
     */
    public RenameDirectoryAction(JFrame parentFrame,
                                 HierarchyView hView) {
        super(hView, "Rename");

        hView_ = hView;
        parentFrame_ = parentFrame;

    }

    /**
     * Event handler. It is called by the Swing system when this action
     * executes.<br>
     *
     * Only a folder not a Top Level (i.e. Level 0)
     * folder can be renamed.
     *
     */
    public void actionPerformedImpl(ActionEvent ev) {

        try {
            Folder folder = hView_.getSelectedFolder();

            if (folder == null) {
                JOptionPane.showMessageDialog(parentFrame_,
                        new Object[] {
                            "There is no selected folder.",
                            "Which folder should be renamed?"},
                            "Nothing selected", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Cannot rename top-level folder
            DirectoryNode parent = folder.getNode().getParent();

            // A folder whose parent is null or the root is a top-level folder; only folders two or
            // more levels down may be renamed.
            if ((parent == null) || (parent.getParent() == null)) {
                JOptionPane.showMessageDialog(parentFrame_,
                                              new Object[] {
                                                  "Top-level folders cannot be renamed."},
                                                  "Cannot rename",
                                                  JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The name is taken from the dialog; the return value saying whether a rename happened
            // is not needed here.
            renameDirectoryViaDialog(parentFrame_, hView_, folder);
        } catch (ObjectIOException e) {
            announceIOError(e);
        }
    }

    /**
     * Rename a folder, with user input via dialog.
     *
     * This method should be called
     * by a GUI event handler.
     * @param parentFrame The input dialog must be "attached" to some (not null) window.
     * @param comp The container where the directories are displayed.
     * @param folder The folder to be renamed.
     * @return Whether a rename operation has been done.
     */
    public boolean renameDirectoryViaDialog(JFrame parentFrame,
                                            JComponent comp,
                                            Folder folder) {
        Persistence objMgr =  Persistence.getInstance();

        // Interact with user to get the new folder name.
        String oldName=folder.getNode().getDescription();
        JTextField newNameTF=new JTextField();
        newNameTF.setText(oldName);
        // The dialog uses the field parentFrame_ and not the parentFrame argument, so a caller's
        // frame has no effect here.
        SimpleInputDialog dlg=new SimpleInputDialog(parentFrame_,
				    "Enter new name",
				    "Enter the new name for the folder: "+oldName,
				    new String[] {"New name:"},
				    new Component[] {newNameTF});
	dlg.setVisible(true);
	// Choice 0 confirms; any other choice, such as closing the dialog, leaves the name unchanged.
	if (dlg.getUserChoice()==0) {
	    // The text is passed on as typed, without any check for an empty or unchanged name.
	    objMgr.renameDirectory(folder.getMedia(), folder.getNode(), newNameTF.getText());
	} else {
	    return false;
	}

        return true;

    }

	HierarchyView hView_;
	private JFrame parentFrame_;

   }
