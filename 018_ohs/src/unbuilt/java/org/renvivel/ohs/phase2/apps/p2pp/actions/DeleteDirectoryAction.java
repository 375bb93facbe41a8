/*
 * Deletes the folder selected in the hierarchy view, after checks and a confirmation prompt.
 * Nothing is deleted if no folder is selected or the folder is top-level. It is also refused while
 * the folder holds anything other than a single subfolder. After the user confirms, the directory
 * is removed on the device, and a warning is shown if the manager reports failure.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ObjectIOException;

public class DeleteDirectoryAction extends ActionSuperclass {
  
  Media device_;
  HierarchyView hView_;
  private JFrame parentFrame_;
  
  public DeleteDirectoryAction(JFrame parentFrame, Media device, HierarchyView hView) {
    super(hView, "Delete");
    
    device_ = device;
    hView_ = hView;
    parentFrame_ = parentFrame;
  }
  
  public void actionPerformedImpl(ActionEvent evt) {
    Persistence mgr = Persistence.getInstance();
    try {
      Folder f = hView_.getSelectedFolder();
      if (f == null) {
        JOptionPane.showMessageDialog(parentFrame_, 
                                      new Object[]{"There is no selected folder.", "Which folder should be deleted?"},
                                      "Nothing selected", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // A folder whose parent is null, or whose parent has no parent, counts as top-level: either
      // the root or a direct child of it.
      DirectoryNode parentNode = f.getNode().getParent();
      if (parentNode==null || parentNode.getParent()==null) {
        JOptionPane.showMessageDialog(hView_.getTopLevelAncestor(), 
                                      new Object[]{"Top-level folders cannot be deleted."},
                                      "Cannot delete", JOptionPane.ERROR_MESSAGE);
        return;
      }
      Summary[] children = mgr.listObjects(device_, f.getNode());
      // Allowed only if the folder is empty or holds exactly one object of class Folder. One
      // observation block is refused, one subfolder passes, and two subfolders are refused.
      if ((children.length > 1) || ((children.length == 1) && (children[0].getObjectClass() != Folder.class))) {
        JOptionPane.showMessageDialog(parentFrame_, 
                                      "Cannot delete folder because it still contains data.\n" +
                                      "To delete the folder, delete its contents first and\n" +
                                      "then delete the folder.",
                                      "Cannot delete folder", JOptionPane.WARNING_MESSAGE);
        return;
      }
      int choice = -1;
      // A new frame serves as the owner of the confirmation dialog, instead of parentFrame_.
      JFrame pointlessFrame = new JFrame("Deletion Dialog");
      choice = JOptionPane.showConfirmDialog(pointlessFrame,
                                             "Are you sure you want to delete folder "+f.getName()+" ?", "Delete", 
                                             JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);
      
      // Closing or cancelling returns; any other choice, which here is OK, goes on to delete.
      switch (choice) {
        case JOptionPane.CLOSED_OPTION:
          return;
        case JOptionPane.CANCEL_OPTION:
          return;
        default:
          break;
      }
      
      // Deletes the selected folder's own node; false means the manager did not remove it.
      boolean success = mgr.deleteDirectory(device_, f.getNode());
      
      if (!success) {
        JOptionPane.showMessageDialog(parentFrame_, "Cannot delete folder", "Cannot delete folder", JOptionPane.WARNING_MESSAGE); 
      }
    } catch (ObjectIOException ex) {
      // Covers I/O failures from listing the folder's contents as well as from the deletion.
      announceIOError(ex);
    }
  }
}
