package org.renvivel.ohs.phase2.apps.ot.gui;

import javax.swing.JFrame;

/**
 * This is an interface for methods required by a container of
 * an OTQueue.
 *
 **/
public interface QueueContainer
{
  /**
   * Ids of the queues that are selected and open in the container.
   */
  public abstract long[] getSelectedOpenQueueIds();

  /**
   * Owner frame for dialogs.
   */
  public abstract JFrame getParentFrame();
}
