/*
 * Renames a folder chosen in the hierarchy view. actionPerformedImpl checks that a folder is
 * selected and that it lies at least two levels below the root. It then calls
 * renameDirectoryViaDialog, which prompts for a name prefilled with the current one. On OK, that
 * method asks the Persistence instance to rename the directory on the folder's own media.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.p2pp.HierarchyView;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
*  This class takes care of the 'rename folder' action of the
*  hierarchy view. 
*/

public class RenameDirectoryAction extends ActionSuperclass {
    HierarchyView hView_;
    private JFrame parentFrame_;

    public RenameDirectoryAction(JFrame jFrame, HierarchyView hView) {
	super(hView, "Rename");
	hView_ = hView;
	parentFrame_ = jFrame;
    }


    public void actionPerformedImpl(ActionEvent ae) {
	try {
	    Folder folder = hView_.getSelectedFolder();
	    if (folder == null) { // Nothing selected
		JOptionPane.showMessageDialog(parentFrame_, new Object[] {
						 "There is no selected folder.",
						 "Which folder should be renamed?"},
					     "Nothing selected",
					     JOptionPane.ERROR_MESSAGE);
		return;
	    }

	    DirectoryNode dn = folder.getNode();
	    DirectoryNode par = dn.getParent();
	    // A node with no parent is the root, and a node whose parent has no parent is a top-level
	    // folder; both are refused. For a path root/A/B, B can be renamed but A cannot.
	    if ((par == null) || (par.getParent() == null)) {  // Can't rename the root...
		JOptionPane.showMessageDialog(parentFrame_, new Object[] {
						 "Top-level folders cannot be renamed."},
					     "Cannot rename",
					     JOptionPane.ERROR_MESSAGE);
		return;
	    }

	    renameDirectoryViaDialog(
		parentFrame_,
		hView_,
		folder);
      
	} catch (ObjectIOException ioe) {
	    // I/O failures from the lookups or the rename are reported through the announceIOError
	    // inherited from ActionSuperclass.
	    announceIOError(ioe);
	}
    }


    /**
     * Returns true once renameDirectory has been called after OK, and false for any other choice;
     * the dialog is parented on parentFrame_.
     */
    public boolean renameDirectoryViaDialog(
	JFrame parentFrame,
	JComponent parentComponent,
	Folder folder) {

	Persistence objMgr = Persistence.getInstance();

	DirectoryNode dn = folder.getNode();
	String oldName = dn.getDescription(); 

	// The field starts with the old name, so pressing OK without editing passes the same name to
	// renameDirectory.
	JTextComponent newName = new JTextField();
	newName.setText(oldName);

	SimpleInputDialog oid = new SimpleInputDialog(
	    parentFrame_, "Enter new name",
	    "Enter the new name for the folder: "+oldName,
	    new String[]{"New name:"},
	    new Component[]{newName});


	oid.show();

	// 0 is the OK choice
	if (oid.getUserChoice() == 0) {
	    // The rename targets the media recorded on the folder, not a fixed device.
	    objMgr.renameDirectory(folder.getMedia(), dn, newName.getText());
	    return true;
	}

	return false;
    }

  }
