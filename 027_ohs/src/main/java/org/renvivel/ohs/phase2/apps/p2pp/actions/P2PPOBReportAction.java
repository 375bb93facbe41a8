package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.actions.OBReportAction;

/**
 * OBReportAction run by the P2PP automaton, which keeps the detail views quiet while the steps run:
 * the selected objects of the container (or all of them, for a whole folder), each once.
 */
public class P2PPOBReportAction extends OBReportAction {

  public P2PPOBReportAction(ObjectContainer folderView, boolean folder, String menuText) {
    super(folderView, folder, menuText);
  }

  public P2PPOBReportAction(ObjectContainer folderView, JComponent comp, boolean folder,
      String menuText) {
    super(folderView, comp, folder, menuText);
  }

  public void actionPerformedImpl(ActionEvent e) {
    Long[] ids2Process = null;
    if (!folder_) {
      ids2Process = folderView_.getAllSelected();
    } else {
      ids2Process = folderView_.getAll();
    }
    ids2Process = (Long[]) ObjUtils.uniqueOccurrences(ids2Process);
    if (ids2Process.length == 0) {
      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
          new Object[] { "There are no selected business objects", " ",
              "You must first select business objects to report on." },
          "Nothing selected", JOptionPane.ERROR_MESSAGE);
      return;
    }
    new P2PPIncrementalActionAutomaton(new IncrementalReport(ids2Process),
        (JFrame) folderView_.getTopLevelAncestor(), "Reports...");
  }
}
