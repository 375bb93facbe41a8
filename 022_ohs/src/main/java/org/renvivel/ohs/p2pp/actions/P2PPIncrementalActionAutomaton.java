/*
 * Runs incremental actions while suppressing the main window's display, and hides its views for
 * longer runs. The views are remembered in a memento so cleanUpAtEnd can restore them before the
 * action's endOfAction runs.
 */
package org.renvivel.ohs.p2pp.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.gui.Utilities;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;

public class P2PPIncrementalActionAutomaton extends
    IncrementalActionAutomaton {
  private Object memento_; // tricky solution for hiding views and remembering where they all were

  public P2PPIncrementalActionAutomaton(IncrementalAction action,
      JFrame baseFrame, String progBarTitle) {
    super(action, baseFrame, progBarTitle);
  }

  public void closeViews() {
    MainWindow.getView().setDisplaySuppressed(true);

    // Views are hidden only when maximum_ exceeds 5; for shorter runs memento_ stays null and
    // cleanUpAtEnd skips the restore.
    if (maximum_ > 5) {
      memento_ = MainWindow.getView().hideViews();
    }
  }

  public void cleanUpAtEnd() {
    if (memento_ != null) {
      MainWindow.getView().restoreViews(memento_);
    }

    MainWindow.getView().setDisplaySuppressed(false);

    if (dialog_ != null) {
      dialog_.dispose();
    }

    Utilities.normalCursor(baseFrame_);
    // endOfAction is called last, after the views are restored and the progress dialog is closed,
    // so any report it shows opens over the restored windows.
    action_.endOfAction();
  }
}
