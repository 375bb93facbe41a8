/*
 * Moves the folder selected in the hierarchy view under the directory node picked from a "Move"
 * menu. An error dialog ends the action when no folder is selected or the folder is top-level. If
 * checkSameInstrument rejects the target, the action stops with no move. Otherwise Persistence
 * moves the directory on the media from getMedia.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

public class MoveDirectoryMenuHandler
  extends HierarchicalMenu
{
  HierarchyView hView_;
  private JFrame parentFrame_;

  public MoveDirectoryMenuHandler (JFrame frame, Media device,
  HierarchyView hView, JMenu menu)
  {
    super(device, menu, hView, "Move");

    hView_ = hView;
    parentFrame_ = frame;
  }

  /**
  * Moves the selected folder into the folder chosen from the menu
  */
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // Get the item to move
      Folder folderToMove = hView_.getSelectedFolder();
      // With no selected folder nothing is moved; the dialog is the only effect.
      if (folderToMove == null)
      {
        JOptionPane.showMessageDialog(parentFrame_,
          new Object[] {
        "There is no selected folder.",
          "Which folder should be moved?",
          " ",
          "Move failed."}, "Nothing selected", JOptionPane.ERROR_MESSAGE);

        return;
      }

      DirectoryNode folderNodeToMove = folderToMove.getNode();
      // This parent drives both the top-level test and the instrument comparison. A folder counts
      // as top-level when it has no parent, or when its parent has none.
      DirectoryNode originalParentNode = folderNodeToMove.getParent();

      // If we are the top-level we cannot move ourselves !
      if ((originalParentNode == null) || (originalParentNode.getParent() == null))
      {
        JOptionPane.showMessageDialog(parentFrame_,
        new Object[] {
          "You cannot move top-level folders",
          " ",
          "Move failed"}, "Move failed", JOptionPane.ERROR_MESSAGE);

        return;
      }

      // Get the persistent object manager and move
      Persistence objMgr = Persistence.getInstance();

      // Get the target folder
      DirectoryNode dirNode = getNodeFromMenuItem(e.getSource());

      // block instrument change
      if (!checkSameInstrument(originalParentNode, dirNode))
        return;

      // This is reached only after the selection, top-level and instrument checks all pass.
      objMgr.moveDirectory(getMedia(), folderNodeToMove, dirNode);
    }
    catch (ObjectNotFoundException obj)
    {
      // Lookup and I/O failures are reported against the view's top-level window, not against
      // parentFrame_.
      ErrorMessages.announceNoObject(hView_.getTopLevelAncestor(), obj);
    }
    catch (ObjectIOException obj)
    {
      ErrorMessages.announceIOError(hView_.getTopLevelAncestor(), obj);
    }
  }
}
