package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;

/**
 * Shows the window with the Phase 1 targets of the user's runs (the main window keeps one).
 */
public class Phase1TargetsViewerAction extends ActionSuperclass {

  private static Logger log_ = Logger.getLogger(Phase1TargetsViewerAction.class);

  private MainWindow mainWdw_;

  public Phase1TargetsViewerAction(MainWindow mainWdw) {
    super(mainWdw, "View Phase1 Targets");
    mainWdw_ = mainWdw;
  }

  public void actionPerformedImpl(ActionEvent e) {
    if (!OHSApplication.ensureAuthenticated()) return;

    try {
      Window targetViewer = mainWdw_.getPhase1TargetsViewer();
      targetViewer.pack();
      targetViewer.setVisible(true);
    } catch (ObjectIOException ex) {
      log_.error(ex);
      announceIOError(ex);
    }
  }
}
