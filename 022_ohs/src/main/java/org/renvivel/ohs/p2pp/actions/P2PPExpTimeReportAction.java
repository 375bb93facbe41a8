/*
 * Starts an exposure-time report in the P2PP application by collecting object ids from the folder
 * view and running the inherited report steps through P2PPIncrementalActionAutomaton.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.actions.ExpTimeReportAction;
import org.renvivel.ohs.core.utilities.ObjUtils;

public class P2PPExpTimeReportAction extends ExpTimeReportAction {
  public P2PPExpTimeReportAction(ObjectContainer os, boolean folder,
      String menuText) {
    super(os, folder, menuText);
  }

  public P2PPExpTimeReportAction(ObjectContainer os, JComponent table, boolean folder,
      String menuText) {
    super(os, table, folder, menuText);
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

    // Duplicate ids are removed so that no object is reported twice.
    ids2Process = (Long[]) ObjUtils.uniqueOccurrences(ids2Process);

    new P2PPIncrementalActionAutomaton(new IncrementalReport(ids2Process), (JFrame) folderView_
        .getTopLevelAncestor(), "Reports...");
  }
}
