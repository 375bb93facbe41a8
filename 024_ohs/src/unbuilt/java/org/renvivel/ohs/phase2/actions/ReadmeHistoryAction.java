/*
 * Collects business-object ids from a folder view, either the selected ones or all of them,
 * removes repeats with ObjUtils.uniqueOccurrences and shows an error dialog when none are left;
 * when ids remain, the handler takes no further action.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;

public class ReadmeHistoryAction extends ActionSuperclass {
  private static final int ID_PADDING = 8;

  private static final int OB_NAME_PADDING = 26;

  private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("OB Report");

  protected ObjectContainer folderView_;

  /**
   * True means every entry in the view is used, and false means only the selection.
   */
  protected boolean folder_;

  public ReadmeHistoryAction(ObjectContainer folderView, boolean folder, String toolTip) {
    super((JComponent) folderView, toolTip);
    folderView_ = folderView;
    folder_ = folder;
  }

  public void actionPerformedImpl(ActionEvent event) {
    Long idLongs[] = null;
    if (!folder_) {
      idLongs = folderView_.getAllSelected();
    } else {
      idLongs = folderView_.getAll();
    }

    idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

    // A selection that reduces to nothing produces only this dialog and no report.
    if (idLongs.length <= 0) {

      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {
          "There are no selected business objects", " ", "You must first select business objects to report on." },
          "Nothing selected", JOptionPane.ERROR_MESSAGE);

      return;
    }

  }

}
