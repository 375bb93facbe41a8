/*
 * Runs a RunActionWindowPerformer for one OB on a background thread when the action fires. The
 * performer and OB id must be set through the setters first. The handler then gives the performer
 * the frame passed at construction and starts the worker.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.gui.performer.RunActionWindowPerformer;

public class RunViewDetailAction extends ActionSuperclass {

	private static final long serialVersionUID = 1L;
  private RunActionWindowPerformer performer;
  private Integer obId;
  
  private JFrame frame;

  protected static final Logger LOG     = Logger.getLogger(RunViewDetailAction.class);

  /**
   * Creates a new <code>RunViewDetailAction</code> instance.
   * 
   * @param frm JFrame
   * @param name String
   */
  public RunViewDetailAction(JFrame frm, String name)
  {
    super(frm, name);
    frame = frm;
  }

  /**
   * Runs the performer for the current OB in a worker thread.
   */
  public void execute()
  {
    LOG.debug("-> execute");

    // A new thread for each call keeps perform() off the calling thread; obId is read when the
    // thread runs, not when execute is called.
    Thread worker = new Thread() {
      public void run() {
        try {
          LOG.debug("-> run");
          performer.setObId(obId);
          performer.perform();
          LOG.debug("<- run");
        } catch (Exception e) {
          ErrorMessages.announceError(null, "", e);
          // Clears the worker's interrupted flag after the error has been announced.
          Thread.interrupted();
        }
      }
    };
    worker.start();

    LOG.debug("<- execute");
  }
  
  public void actionPerformedImpl(ActionEvent ev)
  {
    performer.setTopLevelFrame(frame);
    execute();
  }

  public void setObId(Integer obId) {
    this.obId = obId;
  }

  public void setRunActionPerformer(RunActionWindowPerformer performer) {
    this.performer = performer;
  }

}
