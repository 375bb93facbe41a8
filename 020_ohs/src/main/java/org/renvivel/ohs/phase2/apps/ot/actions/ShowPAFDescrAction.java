/*
 * Generates OB report output for tree-table nodes chosen through a ReportsInteractor. The
 * constructor fetches the displayOBDActionPerformer bean from the Spring Rich Client application
 * context, calls setObOnlyNodes(true) on the interactor and links the two. Each invocation hands
 * the chosen nodes to that performer and runs it on a new thread while the interactor shows a
 * long-running task that the thread marks complete.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.phase2.apps.ot.interactor.ReportsInteractor;
import org.renvivel.ohs.phase2.apps.ot.performer.DisplayOBDPerformer;
import org.springframework.richclient.application.Application;

public class ShowPAFDescrAction extends ActionSuperclass {

  private static final long serialVersionUID = 1L;

  protected boolean getHDR_;

  protected boolean folder_;

  protected static TextDisplayWidget textDisplay = new TextDisplayWidget();

  private DisplayOBDPerformer displayOBDActionPerformer;
  
  /**
   * When true, the interactor is asked for all nodes rather than the user's selection.
   */
  private boolean applyToAll;
  
  private ReportsInteractor interactor;
 

  public ShowPAFDescrAction(ReportsInteractor reportsInteractor, JComponent comp, String name, boolean applyToAll) {
    super(comp, name);
    this.applyToAll = applyToAll;
    displayOBDActionPerformer = (DisplayOBDPerformer)Application.instance().getApplicationContext().getBean("displayOBDActionPerformer");
    reportsInteractor.setObOnlyNodes(true);
    interactor = reportsInteractor;
    displayOBDActionPerformer.setInteractor(reportsInteractor);
  }

  public void actionPerformedImpl(ActionEvent evt) {

    JXTreeNodeSchedNode[] selectedNodes = interactor.getSelectedNodes(applyToAll);
    
    if (selectedNodes == null || selectedNodes.length == 0) {
      ErrorMessages.announceWarn("There are no selected OBs");
      return;
    }
    
    // The nodes are stored on the performer before the thread starts, so perform works on this
    // selection.
    displayOBDActionPerformer.setSelectedNodes(selectedNodes);
    Thread thread = new Thread(new RunObsBlockDisplay(displayOBDActionPerformer, interactor));
    thread.start();

    interactor.startLongRunningTask("Generating OBS report(s)");
  }
  
  private final class RunObsBlockDisplay implements Runnable {
  
    private ReportsInteractor interactor;
    private DisplayOBDPerformer performer;
    
    public RunObsBlockDisplay(DisplayOBDPerformer displayOBDActionPerformer, ReportsInteractor interactor) {
      this.interactor = interactor;
      this.performer  = displayOBDActionPerformer;
    }
  
    /**
     * Errors are only logged; the finally block calls setProgressComplete so the interactor's task
     * display ends whether perform succeeds or fails.
     */
    public void run() {
      try {
        performer.perform();
      }
      catch(Exception e) {
        LOG.error("Error", e);
      }
      finally {
        interactor.setProgressComplete();
      }
    }
  }
}
