/*
 * Opens a second main window on the same media, showing the folder that is selected in the current
 * hierarchy view.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * 
 * <p>Title: OpenFolderAction</p>
 * <p>Description: This action open a new folder from the selected folder from another </p>
 */
public class OpenFolderAction extends ActionSuperclass {
  Media device_;
  HierarchyView hView_;
  private javax.swing.JFrame parentFrame_;

  public OpenFolderAction(JFrame parentFrame_, Media device,
      HierarchyView hView) {
    super(hView, "Open New Window");
    device_ = device;
    hView_ = hView;
    this.parentFrame_ = parentFrame_;
  }

  public void actionPerformedImpl(ActionEvent e) {
    try {
      // The new window is built before the selection is checked. With no selection it is never
      // made visible, and an error dialog asks which folder to display instead.
      MainWindow mwindow = new MainWindow(device_);
      HierarchyView newHView = mwindow.getHierarchyView();

      Folder selected = hView_.getSelectedFolder();

      if (selected == null) {
        JOptionPane.showMessageDialog(parentFrame_,
            new Object[] { "There is no selected folder.",
            "Which folder should be displayed?" },
            "Nothing selected", JOptionPane.ERROR_MESSAGE);
        return;
      }

      // The folder is set in the new window's own hierarchy view before that window is shown.
      newHView.setSelectedFolder(selected);
      mwindow.setVisible(true);

    } catch (ObjectIOException OIOEx) {
      // A failure while building the main window is reported through announceIOError rather than
      // thrown.
      announceIOError(OIOEx);
    }
  }
}
