package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;

/**
 * Opens a new main window on the same device that starts at the folder selected in this window's
 * hierarchy.
 */
public class OpenFolderAction extends ActionSuperclass {

  private Media device_;
  private HierarchyView hView_;
  private JFrame parentFrame_;

  public OpenFolderAction(JFrame parentFrame, Media device, HierarchyView hView) {
    super(parentFrame, "Open New Window");
    parentFrame_ = parentFrame;
    device_ = device;
    hView_ = hView;
  }

  public void actionPerformedImpl(ActionEvent e) {
    try {
      Folder selected = hView_.getSelectedFolder();
      if (selected == null) {
        JOptionPane.showMessageDialog(parentFrame_,
            new Object[] { "There is no selected folder.",
                "Which folder should be displayed?" },
            "Nothing selected", JOptionPane.ERROR_MESSAGE);
        return;
      }
      MainWindow mwindow = new MainWindow(device_);
      mwindow.getHierarchyView().setSelectedFolder(selected);
      mwindow.setVisible(true);
    } catch (ObjectIOException ex) {
      announceIOError(ex);
    }
  }
}
