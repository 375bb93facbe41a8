/*
 * Runs an observation block report in the background. The constructor wires a performer bean from
 * the application context to the reports interactor. Each action reads the chosen tree nodes,
 * hands them to the performer and starts a worker thread. The worker signals progress completion
 * in a finally block, so it does so whether the report succeeds or throws.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.phase2.apps.ot.interactor.ReportsInteractor;
import org.renvivel.ohs.phase2.apps.ot.performer.ObsBlockBreakdownPerformer;
import org.springframework.richclient.application.Application;

/**
 * Creates reports for an observation block or group of blocks.
 */
public class OBReportAction extends ActionSuperclass
{

  private static final long serialVersionUID=1L;

  private ObsBlockBreakdownPerformer performer;

  private ReportsInteractor interactor;
  
  private boolean applyToAll;

  /**
   * Creates a new break down analysis of an OB
   * 
   * @param comp
   *          the parent component
   * @param name
   *          the name of the action
   */
  public OBReportAction(final ReportsInteractor interactor, final JComponent comp, final String name, final boolean applyToAll)
  {
    super(comp, name);
    this.interactor= interactor;
    // The performer is looked up in the Spring context under the name
    // "obBreakDownActionPerformer". The cast throws ClassCastException if that bean is of another
    // type.
    this.performer= (ObsBlockBreakdownPerformer) Application.instance().getApplicationContext().getBean("obBreakDownActionPerformer");
    this.applyToAll = applyToAll;
    this.performer.setInteractor(interactor);
  }

  public void actionPerformedImpl(final ActionEvent evt)
  {
    // applyToAll chooses between all loaded nodes and the current selection. An empty array means
    // there is nothing to report, so no thread is started.
    final JXTreeNodeSchedNode[] selectedNodes= interactor.getSelectedNodes(applyToAll);
    if (selectedNodes.length == 0)
    {
      ErrorMessages.announceWarn("No OBs loaded.");
    }
    else
    {
      // The nodes must be set on the performer before the thread starts, so that perform works on
      // this selection.
      performer.setSelectedNodes(selectedNodes);
      final Thread t= new Thread(new RunObsBlockBreakdown(performer, interactor));
      t.start();
      interactor.startLongRunningTask("Creating Reports");
    }
  }
  
  
  private final class RunObsBlockBreakdown implements Runnable
  {
    private ReportsInteractor interactor;

    private ObsBlockBreakdownPerformer performer;

    public RunObsBlockBreakdown(final ObsBlockBreakdownPerformer performer, final ReportsInteractor interactor)
    {
      this.interactor=interactor;
      this.performer=performer;
    }

    public void run()
    {
      try
      {
        performer.perform();
      }
      catch (Exception e)
      {
        ErrorMessages.announceError(null, "OB breakdown error ", e);
        LOG.error("Error", e);
      }
      finally
      {
        // This runs in finally so the long running task started by actionPerformedImpl is closed
        // even when perform throws.
        interactor.setProgressComplete();
      }
    }
  }

}
