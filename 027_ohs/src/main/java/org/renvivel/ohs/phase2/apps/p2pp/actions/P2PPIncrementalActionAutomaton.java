package org.renvivel.ohs.phase2.apps.p2pp.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;

/**
 * The automaton of P2PP's long actions: while the steps run, the detail views stop showing
 * updates, and on long runs (more than SHORT_ACTION_THRESHOLD steps) they are hidden and put back
 * where they were at the end.
 */
public class P2PPIncrementalActionAutomaton extends IncrementalActionAutomaton {

  // what the views looked like before they were hidden
  private Object memento_;

  public P2PPIncrementalActionAutomaton(IncrementalAction action, JFrame baseFrame,
      String progBarTitle) {
    super(action, baseFrame, progBarTitle);
  }

  public void closeViews() {
    MainWindow.getView().setDisplaySuppressed(true);
    if (maximum_ > SHORT_ACTION_THRESHOLD) {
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
    action_.endOfAction();
  }
}
