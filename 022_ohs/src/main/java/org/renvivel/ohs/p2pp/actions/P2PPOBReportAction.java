/*
 * Starts an observation-block report in the P2PP application by collecting object ids from the
 * folder view and running the inherited report steps through P2PPIncrementalActionAutomaton.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.actions.OBReportAction;
import org.renvivel.ohs.core.utilities.ObjUtils;

public class P2PPOBReportAction extends OBReportAction {
  public P2PPOBReportAction(ObjectContainer os, boolean folder,
      String menuText) {
    super(os, folder, menuText);
    // After the superclass constructor, the container and folder flag are assigned again to the
    // inherited fields that actionPerformedImpl reads.
    folderView_ = os;
    folder_ = folder;
  }

  public P2PPOBReportAction(ObjectContainer os, JComponent table, boolean folder,
      String menuText) {
    super(os, table, folder, menuText);
    folderView_ = os;
    folder_ = folder;
  }

  public void actionPerformedImpl(ActionEvent e) {
    Long[] ids2Process = null;

    // With folder_ false only the selected entries are reported; otherwise every entry in the view
    // is included.
    if (folder_ == false) {
      ids2Process = folderView_.getAllSelected();
    }
    else {
      ids2Process = folderView_.getAll();
    }

    // Duplicate ids are removed so each object appears once in the report.
    ids2Process = (Long[]) ObjUtils.uniqueOccurrences(ids2Process);

    new P2PPIncrementalActionAutomaton(new IncrementalReport(ids2Process), (JFrame) folderView_
        .getTopLevelAncestor(), "Reports...");
  }
}
