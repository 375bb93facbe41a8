package org.renvivel.ohs.phase2.apps.ot.gui;

import javax.swing.JFrame;

import org.renvivel.ohs.dfs.phase2.Queue;

/** This interface provides the functionality required for the various pop-up menu
    action classes so they can interact with the main application.
 */


public interface QueueContainer {

  public JFrame getParentFrame();

  public ActionContainer getActionContainer();

  public Queue getQueue();

  /**
   * Queue ids are primitive longs here, unlike the Integer ids used elsewhere.
   */
  public long[] getSelectedOpenQueueIds();

}
