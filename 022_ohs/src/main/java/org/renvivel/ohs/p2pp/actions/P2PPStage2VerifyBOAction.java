/*
 * Runs stage-two verification over objects from the folder view in the P2PP application. It resets
 * the inherited error and success counts and the message log, then hands the de-duplicated ids to
 * P2PPIncrementalActionAutomaton.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.actions.Stage2VerifyBOAction;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.core.utilities.ObjUtils;

public class P2PPStage2VerifyBOAction extends Stage2VerifyBOAction {
  public P2PPStage2VerifyBOAction(ObjectContainer os, boolean folder,
      String menuText) {
    super(os, folder, menuText);
  }

  public void actionPerformedImpl(ActionEvent e) {
    Long[] ids2Process = null;
    // The counters, message log and report window are cleared first, so results from an earlier
    // verification do not mix with this run.
    numErrs = 0;
    numGood = 0;
    ObjectManager.getObjectManager();
    msgLog = new StringBuffer();
    reportLog_.clearTextArea();
    reportLog_.setVisible(false);

    // With folder_ false only the selected entries are verified; otherwise every entry in the view
    // is included.
    if (folder_ == false) {
      ids2Process = folderView_.getAllSelected();
    }
    else {
      ids2Process = folderView_.getAll();
    }

    ids2Process = (Long[]) ObjUtils.uniqueOccurrences(ids2Process);

    new P2PPIncrementalActionAutomaton(new IncrementalVerify(ids2Process), (JFrame) folderView_
        .getTopLevelAncestor(), "Verifying ...");
  }
}
