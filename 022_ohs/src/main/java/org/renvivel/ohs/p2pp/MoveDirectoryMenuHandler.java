package org.renvivel.ohs.p2pp;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Manages the 'Move' menu in the p2pp main frame that moves the folder
 * selected in the hierarchy view to another directory.
 * 
 */
public class MoveDirectoryMenuHandler extends HierarchicalMenu {

    /**
     * A reference to the hierarchy view.
     */
    HierarchyView hView_;

    /**
     * The top level frame.
     */
    private JFrame parentFrame_;

    /**
     * You should have one of these for each pair of views. Get more information
     * about the source and destination from the menu item.
     * 
     * @param parent
     *            The top level frame used for dialogs.
     * @param treeModel
     *            The media holding the directories.
     * @param hView
     *            The component that manages the hierarchy.
     * @param moveMenu
     *            The component that this handler will build up as it is popped
     *            up.
     */
    public MoveDirectoryMenuHandler(JFrame parent, Media treeModel,
	    HierarchyView hView, JMenu moveMenu) {
	super(treeModel, moveMenu, hView, "Move");
	hView_ = hView;
	parentFrame_ = parent;
    }

    /**
     * Move the folder selected in the hierarchy view to the directory chosen
     * in the menu.
     */
    public void actionPerformed(ActionEvent event) {

	// Get the selected folder.
	try {
	    Folder sourceFolder = hView_.getSelectedFolder();
	    // With no selection the user is told in a dialog and nothing is moved.
	    if (sourceFolder == null) {
		JOptionPane.showMessageDialog(parentFrame_, new Object[] {
			"There is no selected folder.",
			"Which folder should be moved?", " ", "Move failed." },
			"Nothing selected", JOptionPane.ERROR_MESSAGE);
		return;
	    }

	    // The source directory.
	    DirectoryNode srcDirectory = sourceFolder.getNode();
	    DirectoryNode srcFolderParent = srcDirectory.getParent();

	    // Check to see if we are moving a first level folder.
	    if (srcFolderParent == null
		    || srcFolderParent.getParent() == null) {
		JOptionPane.showMessageDialog(parentFrame_, new Object[] {
			"You cannot move top-level folders", " ", "Move failed" },
			"Move failed", JOptionPane.ERROR_MESSAGE);
		return;
	    }

	    ObjectManager objectManager = Persistence.getInstance();

	    // Retrieve the destination directory from the selected menu item.
	    DirectoryNode dstDirectory = getNodeFromMenuItem(event.getSource());

	    // Only move within same instrument.
	    if (!checkSameInstrument(srcFolderParent, dstDirectory))
		return;

	    // Move the directory.
	    objectManager.moveDirectory(getMedia(), srcDirectory, dstDirectory);

	}

	catch (ObjectNotFoundException ex) {
	    // Errors are shown over the hierarchy view's window, not over parentFrame_.
	    ErrorMessages.announceNoObject(hView_.getTopLevelAncestor(), ex);
	} catch (ObjectIOException ex) {
	    ErrorMessages.announceIOError(hView_.getTopLevelAncestor(), ex);
	}
    }
}
