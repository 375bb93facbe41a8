/*
 * Creates a new subfolder under the folder selected in the hierarchy view and lets the user name
 * it. The directory is created on the device first, then wrapped as a Folder and passed to the
 * naming dialog. If the dialog is cancelled, the new directory is deleted again, so no unnamed
 * folder remains.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.FolderFactory;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ImageUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

public class CreateDirectoryAction extends ActionSuperclass {
  
  /**
   * Device on which directories are created, renamed and deleted.
   */
  Media device_;
  HierarchyView hView_;
  private JFrame parentFrame_;
  
  public CreateDirectoryAction(JFrame parentFrame, Media device, HierarchyView hView) {
    super(hView, "New");
    device_ = device;
    hView_ = hView;
    parentFrame_ = parentFrame;
  }
  
  public void actionPerformedImpl(ActionEvent ae) {
    Persistence mgr = Persistence.getInstance();
    try {
      Folder f = hView_.getSelectedFolder();
      if (f == null) {
        JOptionPane.showMessageDialog(parentFrame_, 
                                      new Object[]{"There is no selected folder.", "Where should the new folder be created?"}, 
                                      "Nothing selected", JOptionPane.ERROR_MESSAGE);
        return;
      }
      DirectoryNode parentNode = f.getNode();
      // The persistence manager returns only the new directory's id, so the node is looked up
      // again on its parent.
      int newdirid = mgr.createDirectory(device_, parentNode);
      DirectoryNode newdir = parentNode.getDirectory(newdirid);
      
      Folder newfolder = FolderFactory.getFolder(device_, newdir);
      // Naming comes after creation because the dialog works on an existing folder node.
      if (!createDirectoryViaDialog(parentFrame_, hView_, newfolder)) {
        // they cancelled on the dialog
        mgr.deleteDirectory(device_, newdir);
      }
    } catch (ObjectIOException ex) {
      announceIOError(ex);
    }
  }
  
  /**
   * Shows a dialog with a text field prefilled with the folder's current description. On OK it
   * renames the folder's directory to the entered text and returns true. On any other choice it
   * returns false and leaves the name unchanged.
   */
  public boolean createDirectoryViaDialog(JFrame parentFrame, JComponent parentView, Folder folder) {
    Persistence mgr = Persistence.getInstance();
    String oldname = folder.getNode().getDescription();
    JTextField nameField = new JTextField();
    nameField.setText(oldname);
    SimpleInputDialog dialog = new SimpleInputDialog(parentFrame_,
                                                     "Enter new name",
                                                     "Enter the new name for the folder: " + oldname,
                                                     new String[]{"New name:"},
                                                     new Component[]{nameField});
    dialog.show();
    if (dialog.getUserChoice() == JOptionPane.OK_OPTION) {
      // For this exact phrase, ignoring case, an extra information dialog with an icon is shown;
      // the rename below still happens.
      if (nameField.getText()!=null && nameField.getText().equalsIgnoreCase("where did it come from")) {
        JOptionPane pane = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, 
                                           JOptionPane.DEFAULT_OPTION, 
                                           ImageUtils.getIcon("linked.gif"));
        JDialog ddd = pane.createDialog(parentFrame_, "Welcome");
        ddd.show();
        
      }
      // Renames on the folder's own media with the entered text.
      mgr.renameDirectory(folder.getMedia(), folder.getNode(), nameField.getText());
      return true;
    } else
      return false;
  }
}
